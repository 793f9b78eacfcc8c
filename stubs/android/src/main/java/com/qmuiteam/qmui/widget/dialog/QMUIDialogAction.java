// Stand-in for QMUI 1.x (com.qmuiteam.qmui): the action of a QMUIDialog button.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    /** Called when an action button of a dialog is clicked. */
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
