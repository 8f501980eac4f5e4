/*
 * Base dialog that shows a CAPTCHA image supplied by a subclass, together with a text field for
 * the code the user reads from it. The typed text is bound through JFace data binding to a private
 * holder object. getCaptchaText therefore returns whatever is in the field after each Modify
 * event, and pressing OK adds no check of its own. The image is set once, when the dialog area is
 * created; subclasses provide it through getCaptchaImage.
 */
package br.com.velvonor.ecf.telas.dialogs;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class CaptchaDialog extends Dialog {
	private Label lblCaptchaImage;
	private Composite composite;
	private Label lblCdigo;

	private Text txtCaptcha;

	/**
	 * Binding target; its captcha property is the only place where the typed text is kept.
	 */
	private CaptchaString captcha = new CaptchaString();

 
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public CaptchaDialog(Shell parentShell, boolean modal) {
		super(parentShell);
		// Only the modal variant changes the shell style; otherwise the default Dialog style is
		// kept.
		if (modal) {
			setShellStyle(SWT.APPLICATION_MODAL | SWT.MAX);
		}
	}
	
	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public CaptchaDialog(Shell parentShell) {
		this(parentShell, false);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		GridData gd_container = new GridData(GridData.FILL_BOTH);

		gd_container.heightHint = 143;
		container.setLayoutData(gd_container);

		lblCaptchaImage = new Label(container, SWT.NONE);
		lblCaptchaImage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));

		composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false, 1, 1));

		lblCdigo = new Label(composite, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigo.setText("C\u00F3digo:");

		txtCaptcha = new Text(composite, SWT.BORDER);
		txtCaptcha.setLayoutData(new GridData(

		SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(composite, SWT.NONE);

		// Calls the subclass's getCaptchaImage while the area is being built, so the subclass must
		// be able to return an image at that point.
		atualizaCaptcha();

		txtCaptcha.setFocus();
		return container;
	}

	protected abstract Image getCaptchaImage();

	private void atualizaCaptcha() {
		lblCaptchaImage.setImage(getCaptchaImage());
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				"Cancelar", false);
		// Tightens the spacing of the button bar's GridLayout to suit the small window.
		GridLayout l = GridLayout.class.cast(parent.getLayout());
		l.verticalSpacing = 1;
		l.marginHeight = 3;

		// JFace builds the dialog area before the button bar, so txtCaptcha already exists when
		// the bindings are created here.
		initDataBindings();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(210, 170);
	}

	public String getCaptchaText() {
		return captcha.getCaptcha();
	}

	/**
	 * Plain holder with a getter and setter so that PojoProperties can observe its "captcha"
	 * property.
	 */
	private class CaptchaString {
		private String captcha;

		public void setCaptcha(String captcha) {
			this.captcha = captcha;
		}

		public String getCaptcha() {
			return captcha;
		}

	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtCaptchaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCaptcha);
		IObservableValue<Object> captchaCaptchaObserveValue = PojoProperties.value("captcha").observe(captcha);
		// With null strategies the default update policy applies in both directions, so each edit
		// in the field is copied into captcha.
		bindingContext.bindValue(txtCaptchaObserveTextObserveWidget, captchaCaptchaObserveValue, null, null);
		return bindingContext;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("CAPTCHA");
		super.configureShell(newShell);
	}
}
