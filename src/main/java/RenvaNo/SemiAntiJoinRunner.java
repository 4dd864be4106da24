/*
 * Applies semi/anti-join normalization to a node when SemiAntiJoinChecker finds it applicable. It
 * uses a chain of normalizers, each built around the next: predicate, order, remove and alter.
 */
package RenvaNo;

import java.util.List;

final class SemiAntiJoinRunner extends ResultVisitor {
	public SemiAntiJoinRunner(
			MetadataProvider connection,
			List<Exception> feature) {
		super(NormalizationType.SemiAntiJoinIN, connection, feature);
	}

	@Override
	public void handle(Node handle, SessionState manager) {
		AlterNormalizer alter = new AlterNormalizer(NormalizationType.SemiAntiJoinIN, null, exceptions);
		RemoveNormalizer remv = new RemoveNormalizer(alter, exceptions);
		OrderNormalizer order = new OrderNormalizer(remv, exceptions);
		PredicateNormalizer predicate = new PredicateNormalizer(order, exceptions);

		predicate.normalize((Feature) handle, connection, manager);
	}

	@Override
	protected boolean accepts(Node handle) {
		SemiAntiJoinChecker result = new SemiAntiJoinChecker();
		try {
			result.check(handle);
		} catch (Exception ex) {
			// Check failures are recorded in exceptions rather than thrown, and the result still
			// comes from isApplicable.
			exceptions.add(ex);
		}
		return result.isApplicable();
	}
}
