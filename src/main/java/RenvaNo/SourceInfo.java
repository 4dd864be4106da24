package RenvaNo;

// Describes where a response came from (ResponseSettings.getSourceInfo).
public interface SourceInfo {
}
