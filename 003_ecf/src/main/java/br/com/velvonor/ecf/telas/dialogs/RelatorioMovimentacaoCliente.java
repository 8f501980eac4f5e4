/*
 * Collects the filters for a financial movement report: a date range, an optional customer or
 * supplier, and four checkboxes for open and settled payables and receivables. The constructor
 * sets the defaults that apply when nothing is restricted. okPressed first copies the dates, then
 * turns the checkbox states into tipo, abertas and liquidadas through verificaSelection, and only
 * then hands over to the superclass. The chosen ClienteFornecedor is stored as soon as it is
 * picked or cleared, and callers read everything through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class RelatorioMovimentacaoCliente extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Stays -1 unless every checked box is on one side; verificaSelection sets 0 for payables only
	 * and 1 for receivables only.
	 */
	private int tipo;
	/**
	 * Both flags start true, and verificaSelection only ever clears them: abertas covers A Pagar
	 * and A Receber, liquidadas covers Pago and Recebido.
	 */
	private boolean abertas;
	private boolean liquidadas;
	/**
	 * Starts as an empty ClienteFornecedor, but the clear button sets it to null, so callers may
	 * see either form when nothing is selected.
	 */
	private ClienteFornecedor clifor;
	private Text txtClifor;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Button btnReceber;
	private Button btnPagar;
	private Button btnRecebido;
	private Button btnPago;
	private Button btnSelecionarClifor;
	private Section sctnClientefornecedor;
	private Composite compositeCliente;
	private Section sctnStatus;
	private Composite composite;
	private Button btnLimpar;

	public RelatorioMovimentacaoCliente() {
		super(true);
		tipo = -1;
		abertas = true;
		liquidadas = true;
		clifor = new ClienteFornecedor();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Reuses the GridLayout the superclass put on the area and widens it to four columns; the
		// cast fails if that layout is of another type.
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.numColumns = 4;

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);

		// These four empty labels fill two whole rows of the four-column grid, leaving space
		// between the dates and the sections.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		sctnClientefornecedor = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnClientefornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnClientefornecedor);
		sctnClientefornecedor.setText("Cliente/Fornecedor");

		compositeCliente = formToolkit.createComposite(sctnClientefornecedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnClientefornecedor.setClient(compositeCliente);
		// Three columns: the disabled name field, the search button and the clear button.
		compositeCliente.setLayout(new GridLayout(3, false));

		txtClifor = new Text(compositeCliente, SWT.BORDER);
		txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClifor.setEnabled(false);

		btnSelecionarClifor = formToolkit.createButton(compositeCliente, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result keeps both the current selection and the displayed text.
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cf != null) {
					setClifor(cf);
					// Shows the nome fantasia and the CPF/CNPJ joined by a dash.
					txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
				}
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimpar = formToolkit.createButton(compositeCliente, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clifor = null;
				txtClifor.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		sctnStatus = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Tipo");

		composite = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnStatus.setClient(composite);
		// Three columns with an empty middle cell, so A Receber and Recebido line up on the left
		// and A Pagar and Pago on the right.
		composite.setLayout(new GridLayout(3, false));

		btnReceber = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnReceber, true, true);
		btnReceber.setText("A Receber");
		new Label(composite, SWT.NONE);

		btnPagar = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnPagar, true, true);
		btnPagar.setText("A Pagar");

		btnRecebido = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnRecebido, true, true);
		btnRecebido.setText("Recebido");
		new Label(composite, SWT.NONE);

		btnPago = new Button(composite, SWT.CHECK);
		formToolkit.adapt(btnPago, true, true);
		btnPago.setText("Pago");
		setTituloSection("Período");

		return area;
	}

	@Override
	protected void okPressed() {
		// The dates are read first and the checkboxes translated next, all before the superclass
		// handles OK.
		setarData();
		verificaSelection();
		super.okPressed();
	}

	/**
	 * With no box checked it returns early, and the constructor defaults stay: tipo -1 and both
	 * flags true. Otherwise liquidadas drops when neither Pago nor Recebido is checked, and
	 * abertas drops when neither A Pagar nor A Receber is checked. tipo becomes 0 or 1 only when
	 * all checked boxes are on one side. Example: only Pago gives liquidadas true, abertas false
	 * and tipo 0. A Pagar with Recebido keeps both flags true and tipo -1.
	 */
	protected void verificaSelection() {
		if (!btnPagar.getSelection() && !btnPago.getSelection() && !btnReceber.getSelection() && !btnRecebido.getSelection())
			return;
		if ((!btnPago.getSelection() && !btnRecebido.getSelection())) // não foi marcado PAGO ou RECEBIDO
			liquidadas = false;

		if (!btnPagar.getSelection() && !btnReceber.getSelection()) // não foi marcado A PAGAR ou A RECEBER
			abertas = false;

		if ((btnPagar.getSelection() || btnPago.getSelection()) && (!btnReceber.getSelection() && !btnRecebido.getSelection())) // apenas pagos ou a pagar marcados
			tipo = 0;
		if ((btnReceber.getSelection() || btnRecebido.getSelection()) && (!btnPagar.getSelection() && !btnPago.getSelection())) // apenas recebidos ou a receber marcados
			tipo = 1;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(368, 378);
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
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

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public boolean isAbertas() {
		return abertas;
	}

	public void setAbertas(boolean abertas) {
		this.abertas = abertas;
	}

	public boolean isLiquidadas() {
		return liquidadas;
	}

	public void setLiquidadas(boolean liquidadas) {
		this.liquidadas = liquidadas;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório Movimentação Financeira";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber32.png");
	}

}
