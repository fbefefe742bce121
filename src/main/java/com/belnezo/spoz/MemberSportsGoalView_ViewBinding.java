/*
 * Connects the fifteen views of MemberSportsGoalView's goal layout, that is its labels, two
 * switches, goal field, radio group, prompt texts and seven count buttons, to the view's fields,
 * and clears them on unbind. MemberSportsGoalView binds right after inflating its layout, so the
 * lookups search that inflated hierarchy. Unbind may run only once.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MemberSportsGoalView_ViewBinding implements Unbinder {
    private MemberSportsGoalView target;

    public MemberSportsGoalView_ViewBinding(MemberSportsGoalView target) {
        // The view is both the target and the hierarchy searched for the ids.
        this(target, target);
    }

    public MemberSportsGoalView_ViewBinding(MemberSportsGoalView target, View source) {
        this.target = target;

        // Any id missing from the layout, or bound to a view of another type, throws here with the
        // quoted field name in the message.
        target.auto_textView01 = Utils.findRequiredViewAsType(source, R.id.textView01, "field 'auto_textView01'", TextView.class);
        target.auto_sw = Utils.findRequiredViewAsType(source, R.id.auto_sw, "field 'auto_sw'", Switch.class);
        target.manual_textView03 = Utils.findRequiredViewAsType(source, R.id.textView03, "field 'manual_textView03'", TextView.class);
        target.manual_sw = Utils.findRequiredViewAsType(source, R.id.manual_sw, "field 'manual_sw'", Switch.class);
        target.manual_ed = Utils.findRequiredViewAsType(source, R.id.manual_ed, "field 'manual_ed'", EditText.class);
        target.radioG = Utils.findRequiredViewAsType(source, R.id.radioG, "field 'radioG'", RadioGroup.class);
        target.textView06 = Utils.findRequiredViewAsType(source, R.id.textView06, "field 'textView06'", TextView.class);
        // The field name differs from its id, so a lookup error names the field, not the id.
        target.prompt_cal_msg = Utils.findRequiredViewAsType(source, R.id.textView09, "field 'prompt_cal_msg'", TextView.class);
        // These fields let the view enable or disable each button. The count itself is taken from
        // each button's position inside radioG, not from these fields.
        target.rW1 = Utils.findRequiredViewAsType(source, R.id.rW1, "field 'rW1'", RadioButton.class);
        target.rW2 = Utils.findRequiredViewAsType(source, R.id.rW2, "field 'rW2'", RadioButton.class);
        target.rW3 = Utils.findRequiredViewAsType(source, R.id.rW3, "field 'rW3'", RadioButton.class);
        target.rW4 = Utils.findRequiredViewAsType(source, R.id.rW4, "field 'rW4'", RadioButton.class);
        target.rW5 = Utils.findRequiredViewAsType(source, R.id.rW5, "field 'rW5'", RadioButton.class);
        target.rW6 = Utils.findRequiredViewAsType(source, R.id.rW6, "field 'rW6'", RadioButton.class);
        target.rW7 = Utils.findRequiredViewAsType(source, R.id.rW7, "field 'rW7'", RadioButton.class);
    }

    @Override
    public void unbind() {
        MemberSportsGoalView target = this.target;
        // Clearing target first makes any later unbind throw rather than touch the view again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.auto_textView01 = null;
        target.auto_sw = null;
        target.manual_textView03 = null;
        target.manual_sw = null;
        target.manual_ed = null;
        target.radioG = null;
        target.textView06 = null;
        target.prompt_cal_msg = null;
        target.rW1 = null;
        target.rW2 = null;
        target.rW3 = null;
        target.rW4 = null;
        target.rW5 = null;
        target.rW6 = null;
        target.rW7 = null;
    }
}
