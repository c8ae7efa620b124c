/*
 * Shows a modal dialog where the user enters a name and a registration code. Each field is
 * prefilled from QualaVoMain.regProperties and has its own one-item Paste popup menu. OK stores
 * both values in regProperties, checks them with QualaVoMain.checkSerial and sets
 * QualaVoMain.registered from the result. Success closes the dialog, while failure reports the
 * error and keeps the dialog open. Cancel closes it without storing anything.
 */
package qualavo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A modal dialog for the username and the registration code. It stores both in
 * QualaVoMain.regProperties and checks them.
 */
public class RegisterGUI extends JDialog implements ActionListener {

	private JTextField userText, codeText;

	private JLabel regLabel;

	public RegisterGUI(JFrame parent) {
		// The dialog is modal, so the setVisible(true) at the end of this constructor blocks the
		// caller until the dialog is disposed.
		super(parent, "Enter Registration Code", true);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		new ImageIcon(getClass().getResource("qualavo.gif"));
		setSize(250,150);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		
		regLabel=new JLabel("");
		regLabel.setFont(new Font("serif",Font.BOLD,20));
		// The status label reflects the registration state at the moment the dialog opens, and
		// only a failed OK changes it afterwards.
		if(QualaVoMain.registered){
			regLabel.setText("Registered");
			regLabel.setForeground(Color.blue);
		}else{
			regLabel.setText("Unregistered");
			regLabel.setForeground(Color.red);
		}
		JPanel regLabelPanel=new JPanel();
		regLabelPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		regLabelPanel.add(regLabel);
		getContentPane().add(regLabelPanel);

		// Each field gets its own popup whose Paste item carries a distinct command, so
		// actionPerformed knows which field to fill.
		JMenuItem nameMenuItem = new JMenuItem("Paste");
		nameMenuItem.setActionCommand("pastename");
		nameMenuItem.addActionListener(this);
		JPopupMenu nameMenu = new JPopupMenu();
		nameMenu.add(nameMenuItem);
		PopupListener popupNameListener = new PopupListener(nameMenu);

		JMenuItem codeMenuItem = new JMenuItem("Paste");
		codeMenuItem.setActionCommand("pastecode");
		codeMenuItem.addActionListener(this);
		JPopupMenu codeMenu = new JPopupMenu();
		codeMenu.add(codeMenuItem);
		PopupListener popupCodeListener = new PopupListener(codeMenu);
		
		
		// A key that was never stored yields null, which the text field shows as empty.
		String user = QualaVoMain.regProperties.getProperty("regname");
		String code = QualaVoMain.regProperties.getProperty("regcode");

		JLabel userLabel = new JLabel("Username");
		JLabel codeLabel = new JLabel("Registration Code");
		userText = new JTextField(user, 20);
		userText.addMouseListener(popupNameListener);
		codeText = new JTextField(code, 20);
		codeText.addMouseListener(popupCodeListener);
		JPanel captions = new JPanel();
		captions.setLayout(new GridLayout(0, 1));
		captions.add(userLabel);
		captions.add(codeLabel);
		JPanel fields = new JPanel();
		fields.setLayout(new GridLayout(0, 1));
		fields.add(userText);
		fields.add(codeText);
		JPanel labelsNText=new JPanel();
		labelsNText.setLayout(new BoxLayout(labelsNText,BoxLayout.X_AXIS));
		labelsNText.add(captions);
		labelsNText.add(fields);
		labelsNText.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		getContentPane().add(labelsNText);
		
		// Buttons
		JButton ok = new JButton("OK");
		ok.setActionCommand("OK");
		ok.addActionListener(this);

		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);

		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		getContentPane().add(buttons);
		
		setVisible(true);
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "OK") {
			String user = userText.getText();
			// Both values are saved before the check, so incorrect details also end up in
			// regProperties.
			QualaVoMain.regProperties.setProperty("regname", user);
			String code = codeText.getText();
			QualaVoMain.regProperties.setProperty("regcode", code);
			boolean r=QualaVoMain.checkSerial(user, code);
			QualaVoMain.registered=r;
			// On failure the dialog stays open for another try, and the label is reset to
			// Unregistered in case it showed Registered when opened.
			if (r) {
				JOptionPane.showMessageDialog(this, "Registration Accepted", "",
						JOptionPane.INFORMATION_MESSAGE);
				dispose();
				
			} else {
				JOptionPane.showMessageDialog(this,
						"Registration Details Incorrect", "",
						JOptionPane.ERROR_MESSAGE);
				regLabel.setText("Unregistered");
				regLabel.setForeground(Color.red);
				regLabel.repaint();
				repaint();
			}
		}
		if (e.getActionCommand() == "cancel") {
			dispose();
		}
		if (e.getActionCommand() == "pastename") {
			// Pasting replaces the whole field text; an empty clipboard or non-text content clears
			// the field.
			userText.setText(getClipboardText());
			
		}
		if (e.getActionCommand() == "pastecode") {
			codeText.setText(getClipboardText());
			
		}

	}

	/** get the text that has been placed in the clipboard
	 * @return the string from the clipboard
	 */
	public static String getClipboardText() {
		// Any failure, such as no clipboard access or contents that are not text, is swallowed and
		// yields the empty string.
		String text = "";
		try {
			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = c.getContents(null);
			text = (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
		}
		return text;
	}

}
