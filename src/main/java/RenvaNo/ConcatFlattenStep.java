package RenvaNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Flattens nested concatenations: a || (b || c)  ->  a || b || c.
final class ConcatFlattenStep extends NormalizationStep {
	ConcatFlattenStep(MetadataProvider metadata, List<Exception> errors) {
		super(NormalizationType.ConcatFlatten, metadata, errors);
	}

	@Override
	protected Expression operand(Expression e) {
		if (!(e instanceof ConcatExpression)) {
			return e;
		}
		List<Expression> flat = new ArrayList<Expression>();
		for (Expression o : ((ConcatExpression) e).getOperands()) {
			flat.addAll(o instanceof ConcatExpression ? Arrays.asList(((ConcatExpression) o).getOperands()) : Arrays.asList(o));
		}
		return flat.size() == ((ConcatExpression) e).getOperands().length ? e : new ConcatExpression(flat.toArray(new Expression[0]));
	}
}
