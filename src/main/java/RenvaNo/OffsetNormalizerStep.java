package RenvaNo;

import java.util.List;

// Drops OFFSET 0 and offsets that compute to zero (OffsetZeroFilter).
final class OffsetNormalizerStep extends NormalizationStep {
	private final SharePointContext context;

	OffsetNormalizerStep(MetadataProvider metadata, SharePointContext context, List<Exception> errors) {
		super(NormalizationType.OffsetNormalizer, metadata, errors);
		this.context = context;
	}

	@Override
	public void handle(Node node, SessionState state) throws Exception {
		new OffsetZeroFilter(context).rewrite(new QueryCommand(node));
	}
}
