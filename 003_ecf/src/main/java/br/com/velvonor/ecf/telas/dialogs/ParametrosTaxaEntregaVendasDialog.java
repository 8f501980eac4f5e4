/*
 * Collects a date range and an optional client as parameters for a delivery-fee report and returns
 * them through getters. The client can be changed only through the selection helper or the clear
 * button, because its text box is disabled and only shows the chosen client's nomeFantasia.
 * okPressed copies both chooser values into the date fields and closes only when both are present;
 * the client may stay null. Five boolean flags pass through setters and getters, and no control in
 * this dialog reads or changes them.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosTaxaEntregaVendasDialog extends VelvonorDialog {


	/**
	 * Stays null until a client is picked; okPressed does not require one.
	 */
	private ClienteFornecedor cliente = null;
	private Date dataFinal;
	private Date dataInicial;
	/**
	 * These flags are set and read only through the accessors below; createDialogArea adds no
	 * control for any of them.
	 */
	private boolean sat;
	private boolean auxiliarVenda;
	private boolean notaFiscal;
	private boolean notaFiscalConsumidor;
	private boolean trocaDevolucao;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Text txtCliente;
	
	/**
	 * Toolkit on the default display, used to create and adapt the sections, the composites and
	 * the buttons.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());


	


	/**
	 * Create the dialog.
	 * @param parentShell 
	 */
	public ParametrosTaxaEntregaVendasDialog(Shell parentShell) {

	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Two columns, with each section spanning both so it takes the full width.
		container.setLayout(new GridLayout(2, false));
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.heightHint = 141;
		container.setLayoutData(gdContainer);
		
		Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sctnDialog.setTouchEnabled(true);
		sctnDialog.setText("Período");
		sctnDialog.setExpanded(true);
		formToolkit.paintBordersFor(sctnDialog);
		
		Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
		sctnDialog.setClient(compositeArea);
		formToolkit.paintBordersFor(compositeArea);
		// Eight columns cover the row: 1 label + 5 for the start date + 1 label + 1 for the end
		// date, which keeps the default single-cell layout.
		compositeArea.setLayout(new GridLayout(8, false));
		
		Label lblDataInicial = new Label(compositeArea, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositeArea, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		
		Label lblDataFinal = new Label(compositeArea, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositeArea, TipoDateChooser.FIM);
		
		Section sctnCliente = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");
		sctnCliente.setExpanded(true);
		
		Composite compositeCliente = new Composite(sctnCliente, SWT.NONE);
		formToolkit.adapt(compositeCliente);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Four columns hold the label, the stretching text box and the two buttons on one row.
		compositeCliente.setLayout(new GridLayout(4, false));
		
		Label lblCliente = new Label(compositeCliente, SWT.NONE);
		lblCliente.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeCliente, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCliente.widthHint = 381;
		txtCliente.setLayoutData(gd_txtCliente);
		// Disabled so the client can change only through the buttons below.
		txtCliente.setEnabled(false);
		
		Button btnSelecionarCliente = new Button(compositeCliente, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Whatever the helper returns replaces the current client before the text is
				// refreshed.
				cliente = DialogHelper.openClientesSelectionDialog();
				atualizarTextoCliente();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCliente, true, true);
		
		Button btnLimparCliente = new Button(compositeCliente, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing leaves no client, which okPressed still accepts.
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);

		return area;
	}
	
	/**
	 * Shows the client's nomeFantasia, or an empty string when no client is held.
	 */
	protected void atualizarTextoCliente() {
		this.txtCliente.setText(cliente != null ? cliente.getNomeFantasia() : "");
	}


	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(427, 328);
	}
	
	@Override
	protected void okPressed() {
		
		setarData();
		// Both dates are required: a start date with an empty end date keeps the dialog open with
		// "Informe o período".
		if(dataInicial != null && dataFinal != null)
			super.okPressed();
		else
			setErrorMessage("Informe o período");
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		// The title is set before the parent's shell configuration runs.
		newShell.setText("Relatório de vendas");
		super.configureShell(newShell);
	}
	
	private void setarData() {
		// Dates are read only on OK, so the date getters return null until then.
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal	= this.dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}
	
	public boolean isAuxiliarVenda() {
		return auxiliarVenda;
	}

	public boolean isSat() {
		return sat;
	}

	public void setSat(boolean sat) {
		this.sat = sat;
	}

	public void setAuxiliarVenda(boolean auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(boolean notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public boolean isNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}

	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	
	@Override
	public String getTitleDialog() {
		return "Relatório de taxa de entrega";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione um cliente (ou nenhum para todos) para ter um relatório de taxa de entrega";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	/**
	 * Assigns the field only; the text box keeps its old value until atualizarTextoCliente runs.
	 */
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}
}
