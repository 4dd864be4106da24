package RenvaNo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// Pages passed from the thread fetching them to the reader: commit waits while maxPages pages are waiting,
// poll waits for the next page until the fetching is finished. A page holds at most capacity values (configure).
public class PageBuffer {
	private final int maxPages;
	private final LinkedList<ResultPage> pages = new LinkedList<ResultPage>();
	private String[] columns;
	private int capacity;
	private boolean finished;
	private boolean closed;

	public PageBuffer(int maxPages, ClientConnection connection) {
		this.maxPages = Math.max(1, maxPages);
	}

	// pages of capacity values (rows times columns) with these columns
	public synchronized void configure(int capacity, String[] columns) {
		this.capacity = capacity;
		this.columns = columns;
	}

	public synchronized void start() {
		finished = false;
		closed = false;
	}

	public synchronized PageWriter createWriter() {
		return new PageWriter(columns == null ? new String[0] : columns);
	}

	// hands the rows written over as pages of at most capacity values
	public void commit(PageWriter writer) throws ServiceException {
		int width = Math.max(1, writer.getColumns().length);
		int rowsPerPage = capacity >= width ? capacity / width : Integer.MAX_VALUE;
		for (int i = 0; i < writer.rows.size(); i += rowsPerPage) {
			List<String[]> rows = new ArrayList<String[]>(writer.rows.subList(i, Math.min(writer.rows.size(), i + rowsPerPage)));
			put(new ResultPage(writer.getColumns(), rows));
		}
	}

	// a page of the rows (with the configured columns, else those of the first row); no page for no rows
	public void add(List<PropertyBag> rows) throws ServiceException {
		if (rows == null || rows.isEmpty())
			return;
		String[] names;
		synchronized (this) {
			if (columns == null)
				columns = rows.get(0).getNames();
			names = columns;
		}
		PageWriter writer = new PageWriter(names);
		for (PropertyBag row : rows) {
			writer.newRow();
			for (int i = 0; i < names.length; i++)
				writer.setValue(i, row.get(names[i]));
		}
		commit(writer);
	}

	private synchronized void put(ResultPage page) throws ServiceException {
		try {
			while (pages.size() >= maxPages && !closed)
				wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw ErrorFactory.wrap(e);
		}
		if (!closed) {
			pages.add(page);
			notifyAll();
		}
	}

	public synchronized boolean hasPage() {
		return !pages.isEmpty();
	}

	// the next page; null when none comes (the fetching finished, or timeoutMillis passed; -1 waits without limit)
	public synchronized ResultPage poll(int timeoutMillis) throws ServiceException {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (pages.isEmpty() && !finished && !closed) {
				if (timeoutMillis < 0)
					wait();
				else {
					long left = end - System.currentTimeMillis();
					if (left <= 0)
						return null;
					wait(left);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw ErrorFactory.wrap(e);
		}
		ResultPage page = pages.poll();
		notifyAll();
		return page;
	}

	// no more pages will come
	public synchronized void finish() {
		finished = true;
		notifyAll();
	}

	// drops the waiting pages and releases a fetching thread waiting to commit
	public synchronized void close() {
		closed = true;
		pages.clear();
		notifyAll();
	}
}
