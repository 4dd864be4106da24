package RenvaNo;

// JsonBuilder under another name
public class JsonRequestBody extends JsonBuilder {
}
