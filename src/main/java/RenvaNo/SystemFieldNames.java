/*
 * Answers whether a field name is one of a fixed set of built-in names for a given list type code.
 * Five name sets are built once, when the class initializes. isReservedField picks one set by the
 * normalized type code and looks up the normalized field name. The same StringUtils.normalize call
 * is applied to the stored names and to each query, so a lookup succeeds exactly when the two
 * normalized forms are equal. Nothing in this class changes a set after it is built.
 */
package RenvaNo;

import java.util.HashSet;

public final class SystemFieldNames{
  /**
   * Static initializers run in textual order, but each builder is independent, so the order of
   * these five lines does not matter. Each set holds only the normalized names from its own
   * builder's array.
   */
  private static final HashSet<String> listFields  = buildListFields();
  private static final HashSet<String> eventFields = buildEventFields();
  private static final HashSet<String> pageFields  = buildPageFields();
  private static final HashSet<String> documentFields = buildDocumentFields();
  private static final HashSet<String> commonFields = buildCommonFields();

  /**
   * Returns false for a blank name before any set is touched. Otherwise both arguments are
   * normalized and the name is checked against the set chosen by the type code. Example: fileref
   * with 100 finds fileref in the document set and returns true. combine with 100 returns false,
   * because only the 101 and fallback arrays contain it, while combine with 101 returns true.
   */
  public static boolean isReservedField(String fieldName, String listType) {
    if (StringUtils.isBlank(fieldName)) {
      return false;
    } else {
      // A null type becomes the empty string because a switch on a null String throws
      // NullPointerException. The empty code then falls through to the default branch.
      String listTypeCode = listType == null ? "" : StringUtils.normalize(listType);
      String normalizedFieldName = StringUtils.normalize(fieldName);

      // Only the exact normalized strings 101, 106, 119 and 100 pick a specific set; every other
      // code uses the fallback set.
      switch(listTypeCode){
        case "101":
          return listFields.contains(normalizedFieldName);
        case "106":
          return eventFields.contains(normalizedFieldName);
        case "119":
          return pageFields.contains(normalizedFieldName);
        case "100":
          return documentFields.contains(normalizedFieldName);
        default:
          // Also reached for a null or empty type code, so such callers are checked against the
          // fallback names.
          return commonFields.contains(normalizedFieldName);
      }
    }
  }

  /**
   * Builds the set for code 101. Each literal goes through the same normalize call used at lookup,
   * so stored entries stay comparable with queries whatever form the literals take. A duplicate
   * literal collapses to one entry.
   */
  private static HashSet<String> buildListFields(){
    HashSet<String> fields = new HashSet<String>();
    // A query must normalize to one of these exact strings, including the odata__ prefix and the
    // _x0020_ sequences, to match.
    final String[] addlitems ={"odata__listschemaversion","odata__moderationstatus","odata__iscurrentversion","virusstatus","last_x0020_modified","principalcount","smtotalfilecount","itemchildcount","filesizedisplay","workflowversion","mediaservicesearchproperties","odata__expirationdate","id","metainfo","linkfilename","mediausermetadata","selectfilename","order","linkfilename2","odata__hascopydestinations","appauthorid","edit","selecttitle","odata__editmenutablestart2","appeditorid","odata__compliancetagwrittentime","parentleafname","odata__colortag","modified_x0020_by","odata__shortcuturl.description","mediaservicemetadata","bsn","odata__iplabelhash","odata__complianceflags","triggerflowinfo","sortbehavior","docicon","parentuniqueid","ischeckedouttolocal","odata__compliancetaguserid","odata__additionalstreamsize","streamhash","odata__editmenutableend","odata__virusstatus","repairdocument","odata__copysource","odata__displayname","progid","odata__commentflags","odata__isrecord","odata__iplabelid","odata__ransomwareanomalymetainfo","checkedouttitle","serverurl","odata__virusinfo","odata__shortcuturl.url","originatorid","created_x0020_by","odata__emoji","odata__rmstemplateid","linkcheckedouttitle","odata__parsable","folderchildcount","odata__shortcutwebid","fileleafref","odata__stubfile","smtotalsize","workflowinstanceid","docconcurrencynumber","odata__moderationcomments","complianceassetid","odata__hasuserdefinedprotection","fileref","combine","smlastmodifieddate","smtotalfilestreamsize","odata__sharedfileindex","filedirref","odata__hasencryptedcontent","odata__colorhex","odata__virusvendorid","file_x0020_type","contenttypeid","basename","instanceid","odata__editmenutablestart","odata__iplabelpromotionctagversion","mainlinksettings","created_x0020_date","encodedabsurl","guid","xd_progid","accesspolicy","odata__effectiveiplabeldisplayname","fsobjtype","scopeid","a2odmountcount","odata__uiversionstring","extractedmetadatacomputed","permmask","odata__uiversion","odata__sourceurl","odata__commentcount","odata__shortcutuniqueid","odata__filearchivestatus","mediaservicefastmetadata","odata__streamscenarioids","templateurl","syncclientid","odata__iplabelassignmentmethod","odata__extractedmetadata","contentversion","mediageneratedmetadata","odata__level","checkedoutuserid","odata__checkincomment","uniqueid","odata__iplabelmetainfo","file_x0020_size","odata__draftownerid","policydisableduicapabilities","html_x0020_file_x0020_type","parentversionstring","odata__shortcutsiteid","contenttype","owshiddenversion","restricted","noexecute","linkfilenamenomenu","odata__dirty","xd_signature","odata__compliancetag","odata__likecount"}; 
    for(String item : addlitems){
      fields.add(StringUtils.normalize(item));
    }
    
    return fields;
  }

  /**
   * Set for code 106. It holds event names such as recurrencedata, eventtype and falldayevent,
   * which the 101 array lacks.
   */
  private static HashSet<String> buildEventFields(){
    HashSet<String> fields = new HashSet<String>();
    final String[] addlitems ={"odata__moderationstatus","odata__iscurrentversion","frecurrence","folderchildcount","last_x0020_modified","principalcount","fileleafref","smtotalfilecount","smtotalsize","workflowinstanceid","itemchildcount","workflowversion","masterseriesitemid","xmltzone","recurrencedata","odata__moderationcomments","complianceassetid","workspace.url","id","metainfo","fileref","linkfilename","order","smlastmodifieddate","linkfilename2","odata__hascopydestinations","appauthorid","edit","smtotalfilestreamsize","selecttitle","workspacelink","filedirref","odata__editmenutablestart2","appeditorid","odata__colorhex","odata__compliancetagwrittentime","odata__virusvendorid","file_x0020_type","odata__colortag","recurrenceid","contenttypeid","instanceid","basename","eventcanceled","odata__editmenutablestart","mainlinksettings","guid","created_x0020_date","encodedabsurl","eventtype","bannerimageurl","accesspolicy","fsobjtype","scopeid","attachments","falldayevent","odata__complianceflags","timezone","odata__uiversionstring","odata__uiversion","permmask","sortbehavior","docicon","duration","uid","parentuniqueid","syncclientid","odata__compliancetaguserid","contentversion","odata__level","workspace.description","uniqueid","participants","odata__editmenutableend","odata__virusstatus","odata__copysource","odata__draftownerid","progid","html_x0020_file_x0020_type","contenttype","owshiddenversion","odata__isrecord","odata__ransomwareanomalymetainfo","restricted","serverurl","noexecute","odata__virusinfo","linkfilenamenomenu","originatorid","odata__compliancetag","odata__emoji"}; 
    for(String item : addlitems){
      fields.add(StringUtils.normalize(item));
    }
    
    return fields;
  }

  /**
   * Set for code 119. Its names include canvascontent1, layoutwebpartscontent and pagelayouttype,
   * which the 106 and 100 arrays do not hold.
   */
  private static HashSet<String> buildPageFields(){
    HashSet<String> fields = new HashSet<String>();
    final String[] addlitems ={"odata__listschemaversion","odata__moderationstatus","odata__iscurrentversion","virusstatus","odata__originalsourcelistid","last_x0020_modified","principalcount","smtotalfilecount","itemchildcount","filesizedisplay","workflowversion","odata__originalsourcewebid","odata__spcollaborators","odata__expirationdate","id","metainfo","linkfilename","mediausermetadata","order","selectfilename","linkfilename2","appauthorid","odata__hascopydestinations","edit","selecttitle","odata__editmenutablestart2","appeditorid","odata__compliancetagwrittentime","parentleafname","odata__colortag","modified_x0020_by","bsn","odata__iplabelhash","odata__complianceflags","docicon","sortbehavior","bannerimageoffset","parentuniqueid","ischeckedouttolocal","odata__compliancetaguserid","odata__additionalstreamsize","streamhash","odata__editmenutableend","odata__virusstatus","odata__copysource","odata__displayname","progid","odata__commentflags","odata__isrecord","odata__iplabelid","odata__ransomwareanomalymetainfo","serverurl","checkedouttitle","odata__virusinfo","layoutwebpartscontent","originatorid","created_x0020_by","odata__emoji","odata__rmstemplateid","odata__originalsourcesiteid","linkcheckedouttitle","odata__parsable","folderchildcount","fileleafref","odata__stubfile","smtotalsize","workflowinstanceid","docconcurrencynumber","odata__moderationcomments","clientsideapplicationid","complianceassetid","odata__spassetfolderid","odata__hasuserdefinedprotection","fileref","odata__spauthoringmetadata","smlastmodifieddate","smtotalfilestreamsize","odata__sharedfileindex","filedirref","odata__hasencryptedcontent","odata__colorhex","odata__virusvendorid","file_x0020_type","contenttypeid","basename","instanceid","odata__editmenutablestart","odata__iplabelpromotionctagversion","mainlinksettings","created_x0020_date","encodedabsurl","guid","accesspolicy","fsobjtype","scopeid","a2odmountcount","_authorbylinestringid","odata__uiversionstring","extractedmetadatacomputed","odata__uiversion","permmask","odata__sourceurl","odata__commentcount","odata__filearchivestatus","odata__streamscenarioids","syncclientid","odata__iplabelassignmentmethod","odata__extractedmetadata","contentversion","mediageneratedmetadata","odata__level","odata__originalsourceitemid","canvascontent1","odata__checkincomment","checkedoutuserid","uniqueid","odata__iplabelmetainfo","file_x0020_size","odata__draftownerid","html_x0020_file_x0020_type","parentversionstring","contenttype","owshiddenversion","restricted","noexecute","linkfilenamenomenu","odata__dirty","odata__compliancetag","pagelayouttype","odata__likecount"}; 
    for(String item : addlitems){
      fields.add(StringUtils.normalize(item));
    }
    
    return fields;
  }

  /**
   * Set for code 100. It includes attachments, which is also in the 106 and fallback arrays but in
   * neither the 101 nor the 119 array.
   */
  private static HashSet<String> buildDocumentFields(){
    HashSet<String> fields = new HashSet<String>();
    final String[] addlitems ={"odata__moderationstatus","odata__iscurrentversion","folderchildcount","last_x0020_modified","principalcount","fileleafref","smtotalfilecount","smtotalsize","workflowinstanceid","itemchildcount","workflowversion","odata__moderationcomments","complianceassetid","id","metainfo","fileref","linkfilename","order","smlastmodifieddate","linkfilename2","odata__hascopydestinations","appauthorid","edit","smtotalfilestreamsize","selecttitle","filedirref","odata__editmenutablestart2","appeditorid","odata__colorhex","odata__compliancetagwrittentime","odata__virusvendorid","file_x0020_type","odata__colortag","contenttypeid","instanceid","basename","odata__editmenutablestart","mainlinksettings","guid","created_x0020_date","encodedabsurl","accesspolicy","fsobjtype","scopeid","attachments","odata__complianceflags","odata__uiversionstring","odata__uiversion","permmask","sortbehavior","docicon","odata__commentcount","parentuniqueid","syncclientid","odata__compliancetaguserid","contentversion","odata__level","uniqueid","odata__editmenutableend","odata__virusstatus","odata__copysource","odata__draftownerid","progid","html_x0020_file_x0020_type","contenttype","odata__commentflags","owshiddenversion","odata__isrecord","odata__ransomwareanomalymetainfo","restricted","serverurl","noexecute","odata__virusinfo","linkfilenamenomenu","originatorid","odata__compliancetag","odata__emoji"}; 
    for(String item : addlitems){
      fields.add(StringUtils.normalize(item));
    }
    
    return fields;
  }

  /**
   * Fallback set used by the default branch. Names from each typed array, for example combine,
   * recurrencedata, canvascontent1 and attachments, all appear here, so each of those is reserved
   * when the type code is unknown.
   */
  private static HashSet<String> buildCommonFields(){
    HashSet<String> fields = new HashSet<String>();
    final String[] addlitems ={"odata__listschemaversion","odata__moderationstatus","odata__iscurrentversion","virusstatus","frecurrence","odata__originalsourcelistid","last_x0020_modified","principalcount","smtotalfilecount","itemchildcount","filesizedisplay","workflowversion","masterseriesitemid","xmltzone","odata__originalsourcewebid","mediaservicesearchproperties","odata__spcollaborators","odata__expirationdate","workspace.url","id","metainfo","linkfilename","mediausermetadata","selectfilename","order","linkfilename2","odata__hascopydestinations","appauthorid","edit","selecttitle","odata__editmenutablestart2","appeditorid","odata__compliancetagwrittentime","parentleafname","odata__colortag","recurrenceid","modified_x0020_by","eventcanceled","odata__shortcuturl.description","eventtype","mediaservicemetadata","bsn","bannerimageurl","odata__iplabelhash","attachments","odata__complianceflags","falldayevent","triggerflowinfo","sortbehavior","docicon","parentuniqueid","uid","bannerimageoffset","ischeckedouttolocal","odata__compliancetaguserid","odata__additionalstreamsize","streamhash","odata__editmenutableend","odata__virusstatus","participants","repairdocument","odata__copysource","odata__displayname","progid","odata__commentflags","odata__isrecord","odata__iplabelid","odata__ransomwareanomalymetainfo","checkedouttitle","serverurl","odata__virusinfo","layoutwebpartscontent","odata__shortcuturl.url","originatorid","created_x0020_by","odata__emoji","odata__rmstemplateid","odata__originalsourcesiteid","linkcheckedouttitle","odata__parsable","folderchildcount","odata__shortcutwebid","fileleafref","odata__stubfile","smtotalsize","workflowinstanceid","docconcurrencynumber","recurrencedata","odata__moderationcomments","clientsideapplicationid","complianceassetid","odata__hasuserdefinedprotection","odata__spassetfolderid","fileref","combine","odata__spauthoringmetadata","smlastmodifieddate","smtotalfilestreamsize","odata__sharedfileindex","workspacelink","filedirref","odata__hasencryptedcontent","odata__colorhex","odata__virusvendorid","file_x0020_type","contenttypeid","basename","instanceid","odata__editmenutablestart","odata__iplabelpromotionctagversion","mainlinksettings","created_x0020_date","encodedabsurl","guid","xd_progid","accesspolicy","odata__effectiveiplabeldisplayname","fsobjtype","scopeid","a2odmountcount","_authorbylinestringid","odata__uiversionstring","timezone","extractedmetadatacomputed","permmask","odata__uiversion","odata__sourceurl","odata__commentcount","odata__shortcutuniqueid","odata__filearchivestatus","mediaservicefastmetadata","odata__streamscenarioids","templateurl","duration","syncclientid","odata__iplabelassignmentmethod","odata__extractedmetadata","contentversion","mediageneratedmetadata","odata__level","odata__originalsourceitemid","workspace.description","canvascontent1","checkedoutuserid","odata__checkincomment","uniqueid","odata__iplabelmetainfo","file_x0020_size","odata__draftownerid","policydisableduicapabilities","html_x0020_file_x0020_type","parentversionstring","odata__shortcutsiteid","contenttype","owshiddenversion","restricted","noexecute","linkfilenamenomenu","odata__dirty","xd_signature","odata__compliancetag","odata__likecount","pagelayouttype"}; 
    for(String item : addlitems){
      fields.add(StringUtils.normalize(item));
    }
    
    return fields;
  }
}
