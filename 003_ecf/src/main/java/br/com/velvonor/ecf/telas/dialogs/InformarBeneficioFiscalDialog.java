/*
 * Lets the user attach a fiscal benefit code to one product, or pick a code for the caller. The
 * constructor wraps the product in a ProdutoViewModel and takes a flag and a code to pre-fill.
 * createDialogArea builds a disabled code field with select and remove buttons. Their listeners
 * update the field and the selected benefit, and also the product itself when the flag is set. On
 * OK with the flag set, the product is validated and saved through the view model before the
 * dialog closes; without the flag the dialog just closes, and the caller reads the choice from
 * getCodigoBeneficioFiscal.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class InformarBeneficioFiscalDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtBeneficioFiscal;
	private ProdutoViewModel viewModel;
	/**
	 * When true, selections are written onto the product and OK saves it; when false, the product
	 * is never touched.
	 */
	private boolean alterarProduto = true;
	/**
	 * Holds only what the user picked in this dialog, not the pre-filled code given to the
	 * constructor.
	 */
	private ParametroBeneficioFiscal beneficioFiscalSelecionado = null;
	private String codigoBeneficioFiscal;

	public InformarBeneficioFiscalDialog(
		Produto produto,
		boolean alterarProduto,
		String codigoBeneficioFiscal
	) {
		this.viewModel = new ProdutoViewModel();
		this.viewModel.setProduto(produto);
		this.alterarProduto = alterarProduto;
		this.codigoBeneficioFiscal = codigoBeneficioFiscal;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblProduto = new Label(container, SWT.WRAP);
		lblProduto.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gdLblProduto = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		// The label spans all five grid columns, and this width hint decides where long
		// descriptions wrap.
		gdLblProduto.widthHint = 315;
		lblProduto.setLayoutData(gdLblProduto);
		formToolkit.adapt(lblProduto, true, true);

		if (viewModel.getProduto() != null) {
			lblProduto.setText(viewModel.getProduto().getCodigoDescricao());

			// Descriptions over 65 characters wrap onto a second line within the 315-pixel width,
			// so the label gets a 46-pixel height hint.
			if (viewModel.getProduto().getCodigoDescricao().length() > 65) {
				gdLblProduto.heightHint = 46;
			}
		} else {
			lblProduto.setText("PRODUTO NÃO INFORMADO!");
		}

		Label lblBenefcioFiscal = new Label(container, SWT.NONE);
		lblBenefcioFiscal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBenefcioFiscal, true, true);
		lblBenefcioFiscal.setText("Benefício fiscal");
		txtBeneficioFiscal = new Text(container, SWT.BORDER);

		if (codigoBeneficioFiscal != null) {
			txtBeneficioFiscal.setText(codigoBeneficioFiscal);
		}

		// Disabled so the code can change only through the select and remove buttons.
		txtBeneficioFiscal.setEnabled(false);
		GridData gd_txtBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtBeneficioFiscal.widthHint = 179;
		txtBeneficioFiscal.setLayoutData(gd_txtBeneficioFiscal);
		formToolkit.adapt(txtBeneficioFiscal, true, true);

		Button btnSelecionar = new Button(container, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametroBeneficioFiscal beneficioFiscal = DialogHelper.openBeneficioFiscalSelecionDialog();

				// A null result means the selection dialog closed without a choice, so the field,
				// selection and product stay as they were.
				if (beneficioFiscal == null) return;

				beneficioFiscalSelecionado = beneficioFiscal;
				txtBeneficioFiscal.setText(beneficioFiscal.getCodigo());

				if (alterarProduto) {
					viewModel.getProduto().setCodigoBeneficioFiscal(beneficioFiscal.getCodigo());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);

		Button btnRemover = new Button(container, SWT.NONE);
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (alterarProduto) {
					viewModel.getProduto().setCodigoBeneficioFiscal(null);
				}

				txtBeneficioFiscal.setText("");
				beneficioFiscalSelecionado = null;
			}
		});
		btnRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemover, true, true);

		// Empty label fills the fifth column after the label, text and two buttons, which
		// completes the row.
		new Label(container, SWT.NONE);
		return area;
	}

	@Override
	protected void okPressed() {
		if (alterarProduto) {
			if (viewModel.getProduto() == null) {
				MessageHelper.openError("O produto não foi informado!");
				return;
			}

			// Checks the code stored on the product, not the text field, so a value that was only
			// shown from the constructor does not count.
			if (StringUtils.isBlank(viewModel.getProduto().getCodigoBeneficioFiscal())) {
				MessageHelper.openError("Benefício fiscal não foi informado!");
				return;
			}

			viewModel.salvarRegistro();
		}

		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// A 70-character description gives 400x265; a shorter description or no product gives
		// 400x282.
		if (viewModel.getProduto() != null
			&& viewModel.getProduto().getCodigoDescricao().length() > 65) {
			return new Point(400, 265);
		} else {
			return new Point(400, 282);
		}
	}

	@Override
	public String getTitleDialog() {
		return "Benefício fiscal";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o benefício fiscal do produto";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getCodigoBeneficioFiscal() {
		// Returns null when nothing was selected or after remove was pressed, even if a code was
		// passed to the constructor.
		if (beneficioFiscalSelecionado == null) return null;

		return beneficioFiscalSelecionado.getCodigo();
	}
}
