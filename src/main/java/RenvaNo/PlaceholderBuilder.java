package RenvaNo;

// JsonBuilder under another name
public class PlaceholderBuilder extends JsonBuilder {
}
