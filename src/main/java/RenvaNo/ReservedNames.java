/*
 * Answers whether a column or attribute name is reserved for a list type by normalizing both and
 * looking the name up in one of five precomputed sets. Each set is built once during class
 * initialization by a private builder. The builder normalizes a hard-coded array with the same
 * StringUtils.normalize used on lookup, so stored and queried names share one form. The list type
 * picks the set through a switch, and null or unrecognized types fall back to a default set.
 */
package RenvaNo;

import java.util.HashSet;

/**
 * This class defines reserved names for columns and attributes in SharePoint
 * list content resources across various list types.
 * 
 */
public final class ReservedNames {

    /**
     * The five sets are filled once during class initialization, each by its own builder; the
     * builders use only local variables, so the order of these declarations does not matter.
     */
    private static final HashSet<String> DOCUMENT_LIBRARY_FIELDS = documentLibraryFields();
    private static final HashSet<String> EVENT_FIELDS = eventFields();
    private static final HashSet<String> WEB_PAGE_LIBRARY_FIELDS = webPageLibraryFields();
    private static final HashSet<String> GENERIC_LIST_FIELDS = genericListFields();
    /**
     * The default set serves null and unrecognized list types. It includes names that otherwise
     * appear only in some typed sets, such as the event name fRecurrence and the page-library name
     * CanvasContent1, so an unknown type is checked against a broad set.
     */
    private static final HashSet<String> DEFAULT_FIELDS = defaultFields();

    /**
     * Identifies whether given name is reserved or not.
     * 
     * @param fieldName - name to compare.
     * @param listType - list type.
     * @return true if given name is reserved.
     */
    public static boolean isReserved(String fieldName, String listType) {
        
        // Null or empty names are never reserved, and returning here keeps them away from
        // normalize.
        if (StringUtils.isNullOrEmpty(fieldName)) {
            return false;
        }
        // A null list type becomes the empty string because a switch on a null String throws
        // NullPointerException; the empty string matches no case label and falls to the default
        // set.
        String byLowerCaseAndRemoveUnderScore = listType == null ? "" : StringUtils.normalize(listType);
        // The name passes through the same normalize as every stored entry, so a lookup matches
        // exactly when both normalize to the same string.
        fieldName = StringUtils.normalize(fieldName);

        // Case labels are compared with String.equals against the normalized list type, so a type
        // selects a typed set only when its normalized form equals one of these literals exactly.
        switch (byLowerCaseAndRemoveUnderScore) {
        // Document libraries use the set with file, check-out and media names; TemplateUrl, for
        // example, is reserved here but not for web page libraries.
        case "documentlibrary":
            return DOCUMENT_LIBRARY_FIELDS.contains(fieldName);
        // Event lists add schedule names such as fAllDayEvent, which the generic-list set lacks,
        // so that name is reserved for events but not for generic lists.
        case "events":
            return EVENT_FIELDS.contains(fieldName);
        // Web page libraries add page-authoring names such as CanvasContent1 and PageLayoutType,
        // which no other typed set contains.
        case "webpagelibrary":
            return WEB_PAGE_LIBRARY_FIELDS.contains(fieldName);
        // Generic lists include Attachments, _CommentFlags and _CommentCount; Attachments is
        // absent from the document-library set, and the two comment names are absent from the
        // event set.
        case "genericlist":
            return GENERIC_LIST_FIELDS.contains(fieldName);
        // Any other normalized type, including the empty string produced from a null type, checks
        // the default set.
        default:
            return DEFAULT_FIELDS.contains(fieldName);
        }
    }

    /**
     * This method contains columns/attributes names for the list resource of the document library type
     */
    private static HashSet<String> documentLibraryFields() {

        // Each builder returns a new set; nothing in this class adds to a set after it is stored,
        // so every isReserved call only reads the sets.
        HashSet<String> result = new HashSet<String>();

        // Names are written in their display spelling; mixed case and underscores are acceptable
        // because each name is normalized before it is stored.
        String[] reservedNames = new String[] { "ContentTypeId", "_ModerationComments", "FileLeafRef",
                "Modified_x0020_By", "Created_x0020_By", "File_x0020_Type", "HTML_x0020_File_x0020_Type", "_SourceUrl",
                "_SharedFileIndex", "_ColorHex", "_ColorTag", "_Emoji", "MediaGeneratedMetadata", "MediaUserMetadata",
                "ComplianceAssetId", "TemplateUrl", "xd_ProgID", "xd_Signature", "_EffectiveIpLabelDisplayName",
                "_ShortcutUrl", "_ShortcutSiteId", "_ShortcutWebId", "_ShortcutUniqueId", "TriggerFlowInfo",
                "MediaServiceMetadata", "MediaServiceFastMetadata", "MediaServiceSearchProperties",
                "MediaServiceObjectDetectorVersions", "ExtractedMetadataComputed", "ID", "ContentType",
                "_HasCopyDestinations", "_CopySource", "_ModerationStatus", "FileRef", "FileDirRef",
                "Last_x0020_Modified", "Created_x0020_Date", "File_x0020_Size", "FSObjType", "SortBehavior",
                "PermMask", "PrincipalCount", "CheckedOutUserId", "IsCheckedoutToLocal", "UniqueId", "ParentUniqueId",
                "SyncClientId", "ProgId", "ScopeId", "VirusStatus", "CheckedOutTitle", "_CheckinComment",
                "LinkCheckedOutTitle", "_EditMenuTableStart", "_EditMenuTableStart2", "_EditMenuTableEnd",
                "LinkFilenameNoMenu", "LinkFilename", "LinkFilename2", "DocIcon", "ServerUrl", "EncodedAbsUrl",
                "BaseName", "FileSizeDisplay", "MetaInfo", "_Level", "_IsCurrentVersion", "ItemChildCount",
                "FolderChildCount", "Restricted", "OriginatorId", "NoExecute", "ContentVersion", "_ComplianceFlags",
                "_ComplianceTag", "_ComplianceTagWrittenTime", "_ComplianceTagUserId", "_IsRecord", "BSN",
                "_ListSchemaVersion", "_Dirty", "_Parsable", "_StubFile", "_HasEncryptedContent",
                "_HasUserDefinedProtection", "AccessPolicy", "_VirusStatus", "_VirusVendorID", "_VirusInfo",
                "_RansomwareAnomalyMetaInfo", "_CommentFlags", "_CommentCount", "_LikeCount", "_RmsTemplateId",
                "_IpLabelId", "_DisplayName", "_IpLabelAssignmentMethod", "A2ODMountCount", "_ExpirationDate",
                "_IpLabelHash", "_IpLabelPromotionCtagVersion", "_DraftOwnerId", "_IpLabelMetaInfo",
                "_AdditionalStreamSize", "_StreamScenarioIds", "_FileArchiveStatus", "_ExtractedMetadata",
                "MainLinkSettings", "AppAuthor", "AppEditor", "SMTotalSize", "SMLastModifiedDate",
                "SMTotalFileStreamSize", "SMTotalFileCount", "SelectTitle", "SelectFilename", "Edit",
                "owshiddenversion", "_UIVersion", "_UIVersionString", "InstanceID", "Order", "GUID", "WorkflowVersion",
                "WorkflowInstanceID", "ParentVersionString", "ParentLeafName", "DocConcurrencyNumber", "StreamHash",
                "Combine", "RepairDocument", "PolicyDisabledUICapabilities" };

        // Normalizing at build time keeps stored entries in the same form as queried names, and
        // spellings that normalize alike collapse into one entry because HashSet ignores
        // duplicates.
        for (String fieldName : reservedNames) {
            result.add(StringUtils.normalize(fieldName));
        }

        // This set becomes DOCUMENT_LIBRARY_FIELDS.
        return result;
    }

    /**
     * This method contains columns/attributes names for the list resource of the events type
     */
    private static HashSet<String> eventFields() {

        // The event set is built the same way as the document-library set, from its own array.
        HashSet<String> result = new HashSet<String>();

        // The event list shares many common item names with the generic list and adds
        // fAllDayEvent, fRecurrence, EventType, RecurrenceID, Duration, TimeZone and related
        // schedule names.
        String[] reservedNames = new String[] { "ContentTypeId", "_ModerationComments", "File_x0020_Type",
                "_ColorHex", "_ColorTag", "_Emoji", "ComplianceAssetId", "fAllDayEvent", "fRecurrence",
                "WorkspaceLink", "EventType", "UID", "RecurrenceID", "EventCanceled", "Duration", "RecurrenceData",
                "TimeZone", "XMLTZone", "MasterSeriesItemID", "Workspace", "Participants", "BannerImageUrl", "ID",
                "ContentType", "_HasCopyDestinations", "_CopySource", "owshiddenversion", "WorkflowVersion",
                "_UIVersion", "_UIVersionString", "Attachments", "_ModerationStatus", "Edit", "SelectTitle",
                "InstanceID", "Order", "GUID", "WorkflowInstanceID", "FileRef", "FileDirRef", "Last_x0020_Modified",
                "Created_x0020_Date", "FSObjType", "SortBehavior", "PermMask", "PrincipalCount", "FileLeafRef",
                "UniqueId", "ParentUniqueId", "SyncClientId", "ProgId", "ScopeId", "HTML_x0020_File_x0020_Type",
                "_EditMenuTableStart", "_EditMenuTableStart2", "_EditMenuTableEnd", "LinkFilenameNoMenu",
                "LinkFilename", "LinkFilename2", "DocIcon", "ServerUrl", "EncodedAbsUrl", "BaseName", "MetaInfo",
                "_Level", "_IsCurrentVersion", "ItemChildCount", "FolderChildCount", "Restricted", "OriginatorId",
                "NoExecute", "ContentVersion", "_ComplianceFlags", "_ComplianceTag", "_ComplianceTagWrittenTime",
                "_ComplianceTagUserId", "_IsRecord", "AccessPolicy", "_VirusStatus", "_VirusVendorID", "_VirusInfo",
                "_RansomwareAnomalyMetaInfo", "_DraftOwnerId", "MainLinkSettings", "AppAuthor", "AppEditor",
                "SMTotalSize", "SMLastModifiedDate", "SMTotalFileStreamSize", "SMTotalFileCount" };

        // Each name is normalized here exactly as it will be at lookup.
        for (String fieldName : reservedNames) {
            result.add(StringUtils.normalize(fieldName));
        }

        // This set becomes EVENT_FIELDS.
        return result;

    }

    /**
     * This method contains columns/attributes names for the list resource of the web page library type
     */
    private static HashSet<String> webPageLibraryFields() {

        // The web-page-library set is built the same way as the others.
        HashSet<String> result = new HashSet<String>();

        // This array repeats most document-library names but leaves out several, such as
        // TemplateUrl and TriggerFlowInfo, and adds page names such as ClientSideApplicationId and
        // BannerImageOffset.
        String[] reservedNames = new String[] { "ContentTypeId", "_ModerationComments", "FileLeafRef",
                "Modified_x0020_By", "Created_x0020_By", "File_x0020_Type", "HTML_x0020_File_x0020_Type", "_SourceUrl",
                "_SharedFileIndex", "_ColorHex", "_ColorTag", "_Emoji", "MediaGeneratedMetadata", "MediaUserMetadata",
                "ComplianceAssetId", "ClientSideApplicationId", "PageLayoutType", "CanvasContent1",
                "BannerImageOffset", "LayoutWebpartsContent", "_SPAssetFolderId", "_SPCollaborators",
                "_SPAuthoringMetadata", "_OriginalSourceSiteId", "_OriginalSourceWebId", "_OriginalSourceListId",
                "_OriginalSourceItemId", "_SPHiddenHighlightsMetadata", "_SPHideListEditorMetadata",
                "ExtractedMetadataComputed", "ID", "ContentType", "_HasCopyDestinations", "_CopySource",
                "_ModerationStatus", "FileRef", "FileDirRef", "Last_x0020_Modified", "Created_x0020_Date",
                "File_x0020_Size", "FSObjType", "SortBehavior", "PermMask", "PrincipalCount", "CheckedOutUserId",
                "IsCheckedoutToLocal", "UniqueId", "ParentUniqueId", "SyncClientId", "ProgId", "ScopeId", "VirusStatus",
                "CheckedOutTitle", "_CheckinComment", "LinkCheckedOutTitle", "_EditMenuTableStart",
                "_EditMenuTableStart2", "_EditMenuTableEnd", "LinkFilenameNoMenu", "LinkFilename", "LinkFilename2",
                "DocIcon", "ServerUrl", "EncodedAbsUrl", "BaseName", "FileSizeDisplay", "MetaInfo", "_Level",
                "_IsCurrentVersion", "ItemChildCount", "FolderChildCount", "Restricted", "OriginatorId", "NoExecute",
                "ContentVersion", "_ComplianceFlags", "_ComplianceTag", "_ComplianceTagWrittenTime",
                "_ComplianceTagUserId", "_IsRecord", "BSN", "_ListSchemaVersion", "_Dirty", "_Parsable", "_StubFile",
                "_HasEncryptedContent", "_HasUserDefinedProtection", "AccessPolicy", "_VirusStatus", "_VirusVendorID",
                "_VirusInfo", "_RansomwareAnomalyMetaInfo", "_CommentFlags", "_CommentCount", "_LikeCount",
                "_RmsTemplateId", "_IpLabelId", "_DisplayName", "_IpLabelAssignmentMethod", "A2ODMountCount",
                "_ExpirationDate", "_IpLabelHash", "_IpLabelPromotionCtagVersion", "_DraftOwnerId", "_IpLabelMetaInfo",
                "_AdditionalStreamSize", "_StreamScenarioIds", "_FileArchiveStatus", "_ExtractedMetadata",
                "MainLinkSettings", "AppAuthor", "AppEditor", "SMTotalSize", "SMLastModifiedDate",
                "SMTotalFileStreamSize", "SMTotalFileCount", "SelectTitle", "SelectFilename", "Edit",
                "owshiddenversion", "_UIVersion", "_UIVersionString", "InstanceID", "Order", "GUID", "WorkflowVersion",
                "WorkflowInstanceID", "ParentVersionString", "ParentLeafName", "DocConcurrencyNumber", "StreamHash" };

        // Normalizing here matches the form that isReserved gives the queried name.
        for (String fieldName : reservedNames) {
            result.add(StringUtils.normalize(fieldName));
        }

        // This set becomes WEB_PAGE_LIBRARY_FIELDS.
        return result;

    }

    /**
     * This method contains columns/attributes names for the list resource of the generic list type
     */
    private static HashSet<String> genericListFields() {

        // The generic-list set is built the same way as the others.
        HashSet<String> result = new HashSet<String>();

        // This array holds the common item names without file-library or schedule extras, plus
        // Attachments and the two comment-count names.
        String[] reservedNames = new String[] { "ContentTypeId", "_ModerationComments", "File_x0020_Type",
                "_ColorHex", "_ColorTag", "_Emoji", "ComplianceAssetId", "ID", "ContentType", "_HasCopyDestinations",
                "_CopySource", "owshiddenversion", "WorkflowVersion", "_UIVersion", "_UIVersionString", "Attachments",
                "_ModerationStatus", "Edit", "SelectTitle", "InstanceID", "Order", "GUID", "WorkflowInstanceID",
                "FileRef", "FileDirRef", "Last_x0020_Modified", "Created_x0020_Date", "FSObjType", "SortBehavior",
                "PermMask", "PrincipalCount", "FileLeafRef", "UniqueId", "ParentUniqueId", "SyncClientId", "ProgId",
                "ScopeId", "HTML_x0020_File_x0020_Type", "_EditMenuTableStart", "_EditMenuTableStart2",
                "_EditMenuTableEnd", "LinkFilenameNoMenu", "LinkFilename", "LinkFilename2", "DocIcon", "ServerUrl",
                "EncodedAbsUrl", "BaseName", "MetaInfo", "_Level", "_IsCurrentVersion", "ItemChildCount",
                "FolderChildCount", "Restricted", "OriginatorId", "NoExecute", "ContentVersion", "_ComplianceFlags",
                "_ComplianceTag", "_ComplianceTagWrittenTime", "_ComplianceTagUserId", "_IsRecord", "AccessPolicy",
                "_VirusStatus", "_VirusVendorID", "_VirusInfo", "_RansomwareAnomalyMetaInfo", "_DraftOwnerId",
                "MainLinkSettings", "AppAuthor", "AppEditor", "SMTotalSize", "SMLastModifiedDate",
                "SMTotalFileStreamSize", "SMTotalFileCount", "_CommentFlags", "_CommentCount" };

        // Each name is normalized here exactly as it will be at lookup.
        for (String fieldName : reservedNames) {
            result.add(StringUtils.normalize(fieldName));
        }

        // This set becomes GENERIC_LIST_FIELDS.
        return result;

    }

    /**
     * Reserved names used when the list type is unknown
     */
    private static HashSet<String> defaultFields(){
        
        // The default set is built the same way as the others.
        HashSet<String> result = new HashSet<String>();

        // These entries are already written in lowercase but still pass through normalize below,
        // so they end up in whatever form normalize produces, like the entries of the other sets.
        String[] reservedNames = new String[] { "_extractedmetadata", "mediaserviceobjectdetectorversions",
                "virusstatus", "frecurrence", "last_x0020_modified", "principalcount", "smtotalfilecount",
                "_commentflags", "itemchildcount", "filesizedisplay", "workflowversion", "_spassetfolderid",
                "_sphiddenhighlightsmetadata", "masterseriesitemid", "xmltzone", "_iplabelassignmentmethod",
                "mediaservicesearchproperties", "id", "metainfo", "_dirty", "linkfilename", "mediausermetadata",
                "selectfilename", "order", "linkfilename2", "_originalsourcesiteid", "edit", "selecttitle",
                "_complianceflags", "_isrecord", "parentleafname", "_editmenutablestart2", "recurrenceid",
                "_moderationcomments", "modified_x0020_by", "_iscurrentversion", "_compliancetagwrittentime",
                "_draftownerid", "eventcanceled", "_listschemaversion", "eventtype", "mediaservicemetadata", "bsn",
                "bannerimageurl", "attachments", "falldayevent", "triggerflowinfo", "sortbehavior", "docicon",
                "parentuniqueid", "uid", "bannerimageoffset", "ischeckedouttolocal", "_iplabelhash", "_colortag",
                "streamhash", "_sharedfileindex", "_ransomwareanomalymetainfo", "participants", "_spcollaborators",
                "_originalsourcewebid", "_expirationdate", "_virusstatus", "repairdocument", "_originalsourceitemid",
                "progid", "_rmstemplateid", "_iplabelpromotionctagversion", "_iplabelmetainfo", "_virusinfo",
                "checkedouttitle", "serverurl", "layoutwebpartscontent", "originatorid", "created_x0020_by",
                "_shortcutuniqueid", "workspace", "_parsable", "_streamscenarioids", "linkcheckedouttitle",
                "_filearchivestatus", "folderchildcount", "fileleafref", "smtotalsize", "workflowinstanceid",
                "docconcurrencynumber", "_stubfile", "_hascopydestinations", "recurrencedata", "_iplabelid", "_emoji",
                "clientsideapplicationid", "complianceassetid", "fileref", "_uiversion", "combine", "smlastmodifieddate",
                "_compliancetaguserid", "_virusvendorid", "smtotalfilestreamsize", "workspacelink", "filedirref",
                "_displayname", "file_x0020_type", "_commentcount", "contenttypeid", "_checkincomment", "basename",
                "instanceid", "appauthor", "_copysource", "_level", "mainlinksettings", "created_x0020_date",
                "encodedabsurl", "guid", "xd_progid", "_additionalstreamsize", "accesspolicy", "_uiversionstring",
                "fsobjtype", "scopeid", "a2odmountcount", "_effectiveiplabeldisplayname", "timezone",
                "extractedmetadatacomputed", "permmask", "mediaservicefastmetadata", "templateurl",
                "_editmenutablestart", "duration", "syncclientid", "_sphidelisteditormetadata", "contentversion",
                "_hasencryptedcontent", "mediageneratedmetadata", "_originalsourcelistid", "canvascontent1",
                "_shortcutsiteid", "_shortcutwebid", "checkedoutuserid", "_spauthoringmetadata", "_colorhex", "uniqueid",
                "_moderationstatus", "_editmenutableend", "file_x0020_size", "policydisableduicapabilities",
                "html_x0020_file_x0020_type", "parentversionstring", "contenttype", "_likecount", "_sourceurl",
                "_shortcuturl", "_compliancetag", "owshiddenversion", "_hasuserdefinedprotection", "restricted",
                "noexecute", "linkfilenamenomenu", "appeditor", "xd_signature", "pagelayouttype" };

        // Without this normalize step, entries here could differ in form from the normalized name
        // that isReserved looks up.
        for (String fieldName : reservedNames) {
            result.add(StringUtils.normalize(fieldName));
        }

        // This set becomes DEFAULT_FIELDS.
        return result;
    }

}
