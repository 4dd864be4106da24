/*
 * Public data source type whose constructors just forward to BaseDataSource, optionally passing a
 * URL.
 */
package cdata.jdbc.sharepoint;

import RenvaNo.BaseDataSource;

public class SharePointDataSource extends BaseDataSource {
  public SharePointDataSource() {
  }
  public SharePointDataSource(String url) {
    super(url);
  }
}
