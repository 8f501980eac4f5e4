/*
 * Lays out two form sections, stacked vertically: a period section with start and end date pickers
 * side by side, and a filters section with a read-only supplier field plus select and clear
 * buttons. The supplier is kept in the fornecedor field from the moment it is picked or cleared.
 * The dates are copied from the pickers only in okPressed and are not validated, so null dates
 * reach the caller unchanged. The public setters only assign fields and do not update any widget.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Classe referente a dialog para configuração da lista de filtros que será
 * utilizada pelo relatório de vendas por fornecedor.
 */
public class ParametrosRelatorioVendasPorFornecedorDialog extends VelvonorDialog {

	/**
	 * Created with the dialog instance on the default Display and used to build both sections and
	 * adapt every child widget to form colours and borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ClienteFornecedor fornecedor;
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dataInicialChooser;
	private DateChooserComboAdapter dataFinalChooser;
	private Text txtFornecedor;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// A single column makes each section occupy a full row, one under the other.
		container.setLayout(new GridLayout(1, false));

		Section sctnPerodo = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		sctnPerodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Período");
		sctnPerodo.setExpanded(true);

		Composite compositePeriodos = formToolkit.createComposite(sctnPerodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodos);
		sctnPerodo.setClient(compositePeriodos);
		// Four columns place label, start picker, label and end picker on one row.
		compositePeriodos.setLayout(new GridLayout(4, false));

		Label lblDataInicial = new Label(compositePeriodos, SWT.NONE);
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dataInicialChooser = new DateChooserComboAdapter(compositePeriodos, TipoDateChooser.INICIO);
		// Adapting the picker composite gives it the toolkit's background so it blends with the
		// section body.
		formToolkit.adapt(dataInicialChooser);
		formToolkit.paintBordersFor(dataInicialChooser);
		
		Label lblDataFinal = new Label(compositePeriodos, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");
		
		dataFinalChooser = new DateChooserComboAdapter(compositePeriodos, TipoDateChooser.FIM);
		formToolkit.adapt(dataFinalChooser);
		formToolkit.paintBordersFor(dataFinalChooser);
		

		Section sctnFiltros = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");

		Composite compositeFornecedor = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFornecedor);
		sctnFiltros.setClient(compositeFornecedor);
		// Four columns match the four widgets in this row: label, text, select button and clear
		// button.
		compositeFornecedor.setLayout(new GridLayout(4, false));

		Label lblFornecedor = new Label(compositeFornecedor, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor");

		txtFornecedor = new Text(compositeFornecedor, SWT.BORDER);
		// Disabled so the supplier can only be set through the buttons, which keeps the text
		// matching the fornecedor field.
		txtFornecedor.setEnabled(false);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFornecedor, true, true);

		Button txtSelecionarFornecedor = new Button(compositeFornecedor, SWT.NONE);
		txtSelecionarFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fonecedorSelecionado = DialogHelper.openFornecedoresSelectionDialog();
				// A null result leaves the current supplier and its text untouched; only the clear
				// button resets them.
				if (fonecedorSelecionado != null) {
					fornecedor = fonecedorSelecionado;
					// Shows only the supplier's name, unlike the customer dialog, which also shows
					// a document number.
					txtFornecedor.setText(fonecedorSelecionado.getNome());
				}
			}
		});
		txtSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(txtSelecionarFornecedor, true, true);

		Button btnLimparFornecedor = new Button(compositeFornecedor, SWT.NONE);
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field and the text are reset together so the display never shows a supplier
				// that is no longer selected.
				fornecedor = null;
				txtFornecedor.setText("");
			}
		});
		formToolkit.adapt(btnLimparFornecedor, true, true);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		return container;
	}

	@Override
	protected void okPressed() {
		// Copied before super.okPressed because the widgets are disposed when the dialog closes.
		// Empty pickers simply pass null through.
		dataInicial = dataInicialChooser.getValue();
		dataFinal = dataFinalChooser.getValue();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 310);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de vendas por fornecedor";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório de vendas";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Null when no supplier was selected or after the clear button was used.
	 */
	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	/**
	 * Only assigns the field; the supplier text box is not updated.
	 */
	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	/**
	 * Holds the picker value only after OK was pressed, or whatever setDataInicial last stored.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	/**
	 * Holds the picker value only after OK was pressed, or whatever setDataFinal last stored.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}
}
