package RenvaNo;

public class SharePointDataSource extends BaseDataSource {
}
