package unnamed;

/** 单元格选中事件接口 */
public abstract interface CellCheckListener {

	/** 单元格被选中 */
	void onCellChecked(SwitchView sender, int index, boolean checked);
}
