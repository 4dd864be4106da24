package RenvaNo;

// spsListLists: Lists.asmx GetListCollection, one row per List (ListCollectionRequest, as the tables are listed).
public class ListListsOperation extends ListCollectionRequest {
}
