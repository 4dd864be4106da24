package RenvaNo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Writes an output row given as a list of values by position (setPositions maps column names to positions) to a context's output.
public class PositionalRowWriter {
	private static final Map<RequestContext, PositionalRowWriter> writers = new WeakHashMap<RequestContext, PositionalRowWriter>();
	private final WeakReference<RequestContext> context;
	private Map<?, ?> positions;

	private PositionalRowWriter(RequestContext context) {
		this.context = new WeakReference<RequestContext>(context);
	}

	public static synchronized PositionalRowWriter of(RequestContext context) {
		PositionalRowWriter writer = writers.get(context);
		if (writer == null)
			writers.put(context, writer = new PositionalRowWriter(context));
		return writer;
	}

	public void setPositions(Map<?, ?> positions) {
		this.positions = positions;
	}

	public void setColumnIndexes(Map<?, ?> positions) {
		setPositions(positions);
	}

	// sets each named column whose position holds a value
	public void setValues(List<?> values) {
		RequestContext context = this.context.get();
		if (positions == null || context == null)
			return;
		for (Map.Entry<?, ?> e : positions.entrySet()) {
			int pos = ((Number) e.getValue()).intValue();
			Object value = pos < values.size() ? values.get(pos) : null;
			if (value != null)
				context.getOutput().set(String.valueOf(e.getKey()), value.toString());
		}
	}

	public void addRow(List<?> values) {
		setValues(values);
	}
}
