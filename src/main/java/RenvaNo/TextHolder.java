package RenvaNo;

/**
 * テキスト保持クラス.
 */
public class TextHolder {

	/** テキスト. */
	private String text;

	/**
	 * デフォルトコンストラクタ.
	 */
	public TextHolder() {
		this.text = "";
	}

	/**
	 * テキストの長さを返す.
	 *
	 * @return テキストの長さ
	 */
	public int getLength() {
		return text.length();
	}


	/**
	 * テキストを消去.
	 *
	 * @return 常に0
	 */
	public int clear() {
		text = "";
		return 0;
	}

	/**
	 * テキストを取得.
	 *
	 * @return テキスト
	 */
	public String getText() {
		return text;
	}

	/**
	 * テキストを設定.
	 *
	 * @param text テキスト
	 * @return 常に0
	 */
	public int setText(String text) {
		// Null is stored as empty, so text is never null and getLength cannot throw.
		if (text == null) {
			this.text = "";
		} else {
			this.text = text;
		}
		return 0;
	}
}
