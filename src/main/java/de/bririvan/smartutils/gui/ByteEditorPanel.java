/*
 * A Swing component that edits one byte value, 0 to 255, through a spinner and shows a text form
 * of the value, produced by AsciiUtil, in a small read-only field beside it. The spinner's value
 * is bound both ways to the byteValue property, the panel's enabled state is mirrored to both
 * children, and a key press in the side field sets byteValue to that key's character code.
 * setByteValue is the path that validates the value, fires the property change the binding listens
 * to and refreshes the side field.
 */
package de.bririvan.smartutils.gui;

import de.bririvan.smartutils.core.log.LoggerClassHolder;
import de.bririvan.smartutils.strings.AsciiUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;

public class ByteEditorPanel extends JPanel {

    private static final Logger LOG = LogManager.getLogger(LoggerClassHolder.LOGGER_PREFIX + ByteEditorPanel.class.getSimpleName());

    private int byteValue;
    private JSpinner jSpinnerByte;
    private JTextField jTextFieldByte;

    public ByteEditorPanel() {
        // initComponents must run first, since the bindings attach to the spinner and field it
        // creates.
        initComponents();
        initBinding();
        // The binding does not touch the side field, so its text is set here for the initial value
        // 0.
        jTextFieldByte.setText(AsciiUtil.getCodeAsString(byteValue));
        LOG.debug("ByteEditorPanel()");
        try {
            // Marks byteValue as the only preferred bean property for tools that read this class's
            // BeanInfo.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(ByteEditorPanel.class).getPropertyDescriptors()) {
                switch (pd.getName()) {
                    case "byteValue":
                        pd.setPreferred(true);
                        break;
                    default:
                        pd.setPreferred(false);
                        break;
                }
            }
        } catch (Exception ex) {
        }
    }

    public int getByteValue() {
        return byteValue;
    }

    public void setByteValue(int byteValue) throws IllegalArgumentException {
        // Values outside 0 to 255 are rejected before any state changes, so the field, spinner and
        // text stay consistent.
        if(byteValue < 0 | byteValue > 0xff) {
            LOG.error("setByteValue(" + byteValue + ") - illigal argument, value musst be between 0 and 255, value is: " + byteValue);
            throw new IllegalArgumentException();
        }
        final int oldByteValue = this.byteValue;
        this.byteValue = byteValue;
        // This event drives the binding that updates the spinner; no event fires when the value is
        // unchanged.
        firePropertyChange("byteValue", oldByteValue, byteValue);
        jTextFieldByte.setText(AsciiUtil.getCodeAsString(byteValue));
    }

    private void initBinding() {
        BindingGroup bindingGroup = new BindingGroup();
        Binding binding;
        // READ_WRITE copies byteValue into the spinner and sends spinner edits back through
        // setByteValue; the spinner model keeps them within 0 to 255.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${byteValue}"), jSpinnerByte, BeanProperty.create("value"));
        bindingGroup.addBinding(binding);
        // The enabled bindings are READ only, so disabling the panel disables both children.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${enabled}"), jSpinnerByte, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ, this, ELProperty.create("${enabled}"), jTextFieldByte, BeanProperty.create("enabled"));
        bindingGroup.addBinding(binding);

        bindingGroup.bind();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jSpinnerByte = new JSpinner();
        jTextFieldByte = new JTextField();

        jSpinnerByte.setModel(new SpinnerNumberModel(0, 0, 255, 1));

        // The field is read-only, so typing never inserts text; the key listener alone turns a key
        // into a value.
        jTextFieldByte.setEditable(false);
        jTextFieldByte.setHorizontalAlignment(SwingConstants.CENTER);
        jTextFieldByte.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTextFieldByteKeyPressed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jSpinnerByte)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextFieldByte, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jSpinnerByte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jTextFieldByte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTextFieldByteKeyPressed(KeyEvent evt) {
        try {
            // Keys without a character report CHAR_UNDEFINED and give 0; 'A' gives 65, while a
            // character with code 8364 exceeds 255, is rejected and falls back to 0.
            setByteValue(evt.getKeyChar()==KeyEvent.CHAR_UNDEFINED ? 0 : (int) evt.getKeyChar());
        } catch (IllegalArgumentException e) {
            setByteValue(0);
        }
    }

}
