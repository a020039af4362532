/*
 * Holds a screen position plus a 1-9 index into a 3x3 grid numbered row by row, and converts that
 * index into a zero-based column and row.
 */
package unnamed;

public class GridCell {
	public static int STATE_NONE = 0;
	public static int STATE_FIRST = STATE_NONE|0x1;
	public static int STATE_SECOND = STATE_NONE|0x2;
	   public float posX;
	   public float posY;
	   public int extra = 0;
	/*
	 *  1-9画面码表
	1 2 3
	4 5 6
	7 8 9
	 */
	public int cellIndex = 0;

	public GridCell() {
	}

	public GridCell(float x, float y, int i) {
		this.posX = x;
		this.posY = y;
		this.cellIndex = i;
	}

	/**
	 * For example, index 6 gives column (6-1)%3 = 2 and row (6-1)/3 = 1. The default index 0 gives
	 * column -1 and row 0.
	 */
	public int getColumn() { // 将1-9画面码表转换为列数 从0开始
		return (cellIndex - 1) % 3;
	}

	public int getRow() {// 将1-9画面码表转换为行数 从0开始
		return (cellIndex - 1) / 3;
	}
}
