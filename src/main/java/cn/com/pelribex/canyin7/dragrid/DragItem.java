/*
 * One menu item as stored in the DragItem table. selected, visible and newFlag are integer flags,
 * and only newFlag can change after construction.
 */
package cn.com.pelribex.canyin7.dragrid;

/**
 * 台位操作菜单项：编号、名称、排序、是否在常用区、是否显示、新功能标记
 */
public class DragItem {
	private int id;
	private String name;
	private int orderId;
	private int selected;
	private int visible;
	private int newFlag;

	public DragItem(int id, String name, int orderId, int selected, int visible, int newFlag) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.visible = visible;
		this.newFlag = newFlag;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getSelected() {
		return selected;
	}

	public int getVisible() {
		return visible;
	}

	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}
}
