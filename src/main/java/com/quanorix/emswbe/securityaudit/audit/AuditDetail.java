package com.quanorix.emswbe.securityaudit.audit;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Detail of audit item.
 * 
 */
public class AuditDetail implements Serializable {
	/**
	 * One row in the audit display. It may carry a nested AuditResult as children to form a group.
	 */
	private String label;
	private String value;
	private Drawable icon;

	private int indent;
	private boolean highlighted;
	private AuditResult children;
	private Object tag;
	/**
	 * Null until setStatus is called.
	 */
	private AuditStatus status;
	/**
	 * No constructor or method here assigns this field, so getExtraChildren returns null.
	 */
	private AuditResult extraChildren;

	/**
	 * Constructor
	 * 
	 * @param label
	 *            item main description
	 * @param value
	 *            value associated to description
	 * @param indent
	 *            nested level
	 * @param highlighted
	 *            true if value should be highlighted
	 */
	public AuditDetail(String label, String value, int indent,
			boolean highlighted) {

		this.label = label;
		this.value = value;
		this.icon = null;
		this.children = null;
		this.extraChildren = null;
		this.tag = null;
		this.indent = indent;
		this.highlighted = highlighted;
	}

	/**
	 * Constructor
	 * 
	 * @param label
	 *            item main description
	 * @param value
	 *            value associated to description
	 * @param indent
	 *            nested level
	 * @param highlighted
	 *            true if value should be highlighted
	 * @param icon
	 *            icon to show
	 */
	public AuditDetail(String label, String value, int indent,
			boolean highlighted, Drawable icon) {
		// The icon overrides the null set by the base constructor.
		this(label, value, indent, highlighted);
		this.icon = icon;
		this.children = null;
	}

	public AuditDetail(String label, String value, int indent,
			boolean highLighted, Drawable icon, Object tag) {

		this(label, value, indent, highLighted);
		this.icon = icon;
		this.children = null;
		this.tag = tag;
	}

	/**
	 * 
	 * @param label
	 * @param value
	 * @param icon
	 * @param children
	 */
	public AuditDetail(String label, String value, Drawable icon,
			AuditResult children) {
		// Group constructor: indent 0, not highlighted, with children as the nested result shown
		// under this row.
		this(label, value, 0, false, icon);
		this.children = children;
	}

	public AuditStatus getStatus() {
		return this.status;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public AuditDetail setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * Sets status
	 * 
	 * @param status
	 *            status to audit group to display icon
	 */
	public void setStatus(AuditStatus status) {
		this.status = status;
	}

	/**
	 * Returns icon
	 * 
	 * @return icon
	 */
	public Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Returns label
	 * 
	 * @return label
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Returns value
	 * 
	 * @return value
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Returns object connected to this detail
	 * 
	 * @return object connected to this detail
	 */
	public Object getTag() {
		return this.tag;
	}

	/**
	 * Returns child audit
	 * 
	 * @return child audit
	 */
	public AuditResult getChildren() {
		return this.children;
	}

	/**
	 * Returns extra child audit
	 * 
	 * @return extra child audit
	 */
	public AuditResult getExtraChildren() {
		return this.extraChildren;
	}

	/**
	 * Returns indentation level
	 * 
	 * @return indentation level
	 */
	public int getIndent() {
		return this.indent;
	}

	/**
	 * Returns true if flagged as highlighted
	 */
	public boolean isHighlighted() {
		return this.highlighted;
	}

}
