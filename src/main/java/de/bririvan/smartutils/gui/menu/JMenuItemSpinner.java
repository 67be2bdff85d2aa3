/*
 * A menu item that embeds a JSpinner, right-aligned, and forwards its model, editor and value to
 * that spinner. Its preferred size widens by the spinner's width and takes the taller of the two
 * heights.
 */
package de.bririvan.smartutils.gui.menu;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class JMenuItemSpinner extends JMenuItem {

    private final JSpinner spinner = new JSpinner();

    public JMenuItemSpinner() {
        super();
        // A right-aligned FlowLayout with zero gaps pushes the spinner to the item's right edge,
        // after the item's own text.
        super.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        super.add(this.spinner);
    }

    @Override
    public Dimension getPreferredSize() {
        // Example: an item of 80x20 and a spinner of 40x24 give 120x24.
        Dimension dim = new Dimension(super.getPreferredSize().width + this.spinner.getPreferredSize().width,
            (super.getPreferredSize().height > this.spinner.getPreferredSize().height ? super.getPreferredSize().height : this.spinner.getPreferredSize().height));
        return dim;
    }

    public JSpinner getSpinner() {
        return this.spinner;
    }
    public void setSpinnerModel(SpinnerModel model) {
        this.spinner.setModel(model);
    }
    public void setSpinnerEditor(JComponent editor) {
        this.spinner.setEditor(editor);
    }
    public Object getVelue() {
        return this.spinner.getValue();
    }
    public void setVelue(Object value) {
        this.spinner.setValue(value);
    }

}
