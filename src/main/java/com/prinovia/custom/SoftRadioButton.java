package com.prinovia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

/**
 * Radio button that joins a shared group by name, across layouts.
 * <p> Buttons with the same "group" attribute share one SoftRadioGroup,
 * which is used to find the selected object.
 * <p> For all custom commands call the getSoftRadioGroup()
 * 
 */
public class SoftRadioButton extends RadioButton {

	/**
	 * These static maps are shared by every button in the process. They hold their groups weakly,
	 * and each button holds its group as click listener, so a group ends with the layouts that
	 * created it; a button joins a named group only from the same context.
	 */
	private static HashMap<String, WeakReference<SoftRadioGroup>> groupMappingSoft = new HashMap<String, WeakReference<SoftRadioGroup>>();
	/**
	 * Only groups created for buttons without a "group" attribute are registered here. For named
	 * groups getRadioGroup() returns null.
	 */
	private static HashMap<String, WeakReference<RadioGroup>> groupMapping = new HashMap<String, WeakReference<RadioGroup>>();
	Context context;

	private String mGroupName;

	/**
	 * Instantiates a new soft radio button.
	 *
	 * @param context the context
	 * @param attrs the attrs
	 */
	public SoftRadioButton(Context context, AttributeSet attrs) {
		// attrs must not be null, so this button can only be built from XML.
		super(context, attrs);
		this.context = context;
		addToGroup(attrs);
	}

	/**
	 * get current group of xml related
	 *
	 * @return the soft radio group
	 */
	public SoftRadioGroup getSoftRadioGroup() {
		return groupMappingSoft.get(mGroupName).get();
	}

	/**
	 * get current group of xml related
	 *
	 * @return the radio group
	 */
	public RadioGroup getRadioGroup() {
		return groupMapping.containsKey(mGroupName) ? groupMapping.get(mGroupName).get() : null;
	}

	/**this method is called from this class to dynamic add the xml defined attributes to group
	* <p> if not exists, it creates dynamically
	*
	* @param attrs the attrs
	 */
	private void addToGroup(AttributeSet attrs) {
		SoftRadioGroup group = null;
		String groupName;
		int i = 0;
		for (i = 0; i < attrs.getAttributeCount(); i++) {
			// Only the first attribute with the local name "group" is used, whatever its
			// namespace.
			if (attrs.getAttributeName(i).equals("group")) {
				groupName = attrs.getAttributeValue(i);
				group = groupMappingSoft.containsKey(groupName) ? groupMappingSoft.get(groupName).get() : null;
				if (group != null && group.getBase().getContext() == context) {
					group.addView(this);
					// The shared group receives this button's clicks.
					this.setOnClickListener(group);
					this.mGroupName = groupName;
				} else {
					group = new SoftRadioGroup(context);
					group.addView(this);
					this.mGroupName = groupName;
					this.setOnClickListener(group);
					// adding mapping
					groupMappingSoft.put(groupName, new WeakReference<SoftRadioGroup>(group));
				}
				break;
			}
		}
		// if no group found, create dynamically with a random unused name
		if (i == attrs.getAttributeCount()) {
			group = new SoftRadioGroup(context);
			RadioGroup radioGroup = group.getBase();
			group.addView(this);
			Random random = new Random();
			// Retrying until the name is unused means a button never joins an existing group by
			// chance.
			do {
				groupName = Integer.toString(random.nextInt());
			} while (groupMappingSoft.containsKey(groupName));
			groupMappingSoft.put(groupName, new WeakReference<SoftRadioGroup>(group));
			groupMapping.put(groupName, new WeakReference<RadioGroup>(radioGroup));
			this.mGroupName = groupName;
			this.setOnClickListener(group);
		}
	}
}
