/*
 * Builds a JFace dialog that collects the filters for a purchase or sale price history report:
 * history type, date range, supplier, product and sort order. Each control writes into a field as
 * soon as the user acts. The type and order combos store their selected code in tipo and ordem.
 * The search and clear buttons set fornecedor and produto and then refresh the matching read-only
 * text box. The dates are copied out of the date choosers only in okPressed, and callers read
 * every filter through the getters once the dialog has closed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ParametrosHistoricoPrecoCompraDialog extends VelvonorDialog {
	/**
	 * The toolkit is bound to the default display when the dialog object is created, and it is
	 * used only to apply form styling and borders to the controls.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private ClienteFornecedor fornecedor;
	private Produto produto;
	/**
	 * The code lists drive the combos, and select(0) later picks the first entry of each, so "C"
	 * and "P" appear as the initial choices.
	 */
	private List<String> listTipo = Arrays.asList("C", "V");
	private List<String> listOrdem = Arrays.asList("P", "F");
	/**
	 * These defaults match the entries that select(0) shows, so the getters agree with the combos
	 * even if the user never changes them.
	 */
	private String ordem = "P";
	private String tipo = "C";
	private Text txtFornecedor;
	private Text txtProduto;
	private Date dataInicial;
	private Date dataFinal;
	private ComboViewer cvOrdem;
	private ComboViewer combocbTipoRelatorioViewer;
	private Button btnSelecionarFornecedor;
	private Combo cbCombo;
	private Button btnLimparFornecedor;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Every row is filled to six columns, padding with empty labels; for example, the type row
		// is a label (1), the combo spanning 2, and three empty labels.
		area.setLayout(new GridLayout(6, false));

		Label lblTipoRelatorio = new Label(area, SWT.NONE);
		lblTipoRelatorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoRelatorio, true, true);
		lblTipoRelatorio.setText("Tipo de histórico");

		combocbTipoRelatorioViewer = new ComboViewer(area, SWT.READ_ONLY);
		Combo combo = combocbTipoRelatorioViewer.getCombo();
		// Changing the type both stores the new code and re-runs the enabling rule for the
		// supplier and order controls.
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = (String) SelectionHelper.getObject(combocbTipoRelatorioViewer.getSelection());
				desativarCampos();
			}
		});
		combocbTipoRelatorioViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Any code other than "C" is shown as Venda.
				if (element.toString().equalsIgnoreCase("C")) {
					return "Compra";
				}
				return "Venda";
			}
		});
		combocbTipoRelatorioViewer.setContentProvider(ArrayContentProvider.getInstance());
		combocbTipoRelatorioViewer.setInput(listTipo);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(combo);
		// Selecting programmatically sends no selection event, so tipo keeps its field default
		// rather than being read from the combo.
		combo.select(0);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Data inicial");
		formToolkit.adapt(lblDataInicial, true, true);
		dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);


		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("Data final");
		formToolkit.adapt(lblDataFinal, true, true);
		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		{
			Label lblFornecedor = new Label(area, SWT.NONE);
			lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblFornecedor, true, true);
			lblFornecedor.setText("Fornecedor");
		}
		{
			txtFornecedor = new Text(area, SWT.BORDER);
			// The text box spans 3 columns, and with the label and the two buttons it completes
			// the six-column row.
			GridData gd_txtFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gd_txtFornecedor.widthHint = 48;
			txtFornecedor.setLayoutData(gd_txtFornecedor);
			// The box is disabled so that it only mirrors the selected entity; the search and
			// clear buttons are the only way to change it.
			txtFornecedor.setEnabled(false);
			formToolkit.adapt(txtFornecedor, true, true);
		}
		{
			btnSelecionarFornecedor = new Button(area, SWT.NONE);
			btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The dialog's result replaces the current supplier outright, and a null
					// result leaves the box empty.
					fornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
					atualizarTextoFornecedor();
				}
			});
			btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			formToolkit.adapt(btnSelecionarFornecedor, true, true);
		}
		{
			btnLimparFornecedor = new Button(area, SWT.NONE);
			btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					fornecedor = null;
					atualizarTextoFornecedor();
				}
			});
			btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			formToolkit.adapt(btnLimparFornecedor, true, true);
		}

		{
			Label lblProduto = new Label(area, SWT.NONE);
			lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblProduto, true, true);
			lblProduto.setText("Produto");
		}
		{
			txtProduto = new Text(area, SWT.BORDER);
			GridData gd_txtProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gd_txtProduto.widthHint = 48;
			txtProduto.setLayoutData(gd_txtProduto);
			txtProduto.setEnabled(false);
			formToolkit.adapt(txtProduto, true, true);
		}
		{
			Button btnSelecionarProduto = new Button(area, SWT.NONE);
			btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// As with the supplier, whatever the selection dialog returns becomes the
					// product and is mirrored into the text box.
					produto = DialogHelper.openProdutoSelectionDialog(false);
					atualizarTextoProduto();
				}
			});
			btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			formToolkit.adapt(btnSelecionarProduto, true, true);
		}
		{
			Button btnLimparProduto = new Button(area, SWT.NONE);
			btnLimparProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					produto = null;
					atualizarTextoProduto();
				}
			});
			btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			formToolkit.adapt(btnLimparProduto, true, true);
		}

		
		{
			Label lblOrdem = new Label(area, SWT.NONE);
			lblOrdem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblOrdem, true, true);
			lblOrdem.setText("Ordem");
		}
		{
			cvOrdem = new ComboViewer(area, SWT.READ_ONLY);
			cbCombo = cvOrdem.getCombo();
			cbCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The order code is saved at once, but while the type is "V" this combo is
					// disabled and ordem keeps its last value.
					ordem = (String) SelectionHelper.getObject(cvOrdem.getSelection());
				}
			});
			cvOrdem.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					// Any code other than "P" is labelled Fornecedor.
					if (element.toString().equalsIgnoreCase("P")) {
						return "Produto";
					}
					return "Fornecedor";
				}
			});
			cvOrdem.setContentProvider(ArrayContentProvider.getInstance());
			cvOrdem.setInput(listOrdem);
			cbCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			formToolkit.paintBordersFor(cbCombo);
			cbCombo.select(0);
		}
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);
		return area;
	}

	@Override
	protected void okPressed() {
		// The dates are read before super.okPressed closes the dialog, while the date choosers
		// still exist. Cancelling skips this step, so the date fields keep their earlier values.
		setarData();
		super.okPressed();
	}

	// Supplier filter and ordering only apply to the purchase ("C") history
	protected void desativarCampos() {
		// Only the two supplier buttons and the order combo are toggled. A supplier that is
		// already chosen stays in fornecedor and in its text box after switching to "V".
		boolean habilitar = !"V".equals(tipo);
		btnSelecionarFornecedor.setEnabled(habilitar);
		cbCombo.setEnabled(habilitar);
		btnLimparFornecedor.setEnabled(habilitar);
	}

	protected void atualizarTextoFornecedor() {
		if (fornecedor != null) {
			txtFornecedor.setText(fornecedor.getNome());
		} else {
			txtFornecedor.setText("");
		}
	}

	protected void atualizarTextoProduto() {
		if (produto != null) {
			// The product is shown by its combined code and description, not by name as the
			// supplier is.
			txtProduto.setText(produto.getCodigoDescricao());
		} else {
			txtProduto.setText("");
		}
	}

	/**
	 * Copies the current value of each chooser, overwriting anything set earlier through
	 * setDataInicial or setDataFinal.
	 */
	protected void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	/**
	 * This only sets the field and does not update txtFornecedor, so a value set before the dialog
	 * opens is not displayed.
	 */
	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public Produto getProduto() {
		return produto;
	}

	/**
	 * Like setFornecedor, this leaves txtProduto untouched.
	 */
	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * This changes only the stored code; the type combo selection and the enabled state of the
	 * supplier and order controls stay as they were.
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getOrdem() {
		return ordem;
	}

	public void setOrdem(String ordem) {
		this.ordem = ordem;
	}

	@Override
	protected Point getInitialSize() {
		// The initial size is fixed at 478 by 347 pixels, independent of the space the laid-out
		// controls request.
		return new Point(478, 347);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório histórico de preço de compra/venda";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// No header image is supplied for this dialog.
		return null;
	}
}
