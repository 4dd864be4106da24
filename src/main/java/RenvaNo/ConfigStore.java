package RenvaNo;

// The configuration store a site context keeps its settings in (SiteContext.getStore).
public interface ConfigStore {
}
