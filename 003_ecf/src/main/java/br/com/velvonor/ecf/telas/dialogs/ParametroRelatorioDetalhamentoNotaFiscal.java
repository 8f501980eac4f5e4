/*
 * Builds the parameter dialog for the sales-by-document detail report and keeps the chosen values
 * for the caller to read after it closes. createDialogArea lays out two date pickers and client
 * and carrier sections whose search buttons fill fields through selection dialogs. It also adds an
 * origin section whose checkboxes depend on which modules ModuloHelper reports. okPressed copies
 * the dates and checkbox states into plain fields, refuses to close when no document type is
 * checked, and otherwise lets the base dialog close. The getters therefore reflect the form only
 * after a successful OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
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

public class ParametroRelatorioDetalhamentoNotaFiscal extends VelvonorDialog {

	/**
	 * One toolkit, built on the default display, gives the labels, texts, buttons and sections
	 * created here the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Label lblDataInicial;
	private DateChooserComboAdapter dtInicial;
	private Label lblDataFinal;
	private DateChooserComboAdapter dtFinal;
	private Section sctnCliente;
	private Composite compositeCliente;
	private Composite compositeTransportador;
	private Text txtCliente;
	private Text txtTransportador;
	private Button btnBuscarCliente;
	private Button btnLimparCliente;
	private Button btnBuscarTransportador;
	private Button btnLimparTransportador;
	private Section sctnOrigem;
	/**
	 * Client area of the Origem section; it holds the document-type checkboxes.
	 */
	private Composite composite;
	/**
	 * btnNfe, btnNfce and btnCumpoFiscal stay null when their module is absent, so okPressed
	 * guards each read with the same ModuloHelper check used to create it.
	 */
	private Button btnNfe;
	private Button btnNfce;

	//Paramentros de busca
	private ClienteFornecedor cliente;
	/**
	 * cliente and transportador are set by the section buttons as soon as a choice is made. The
	 * dates and the five flags are written only in okPressed.
	 */
	private Transportador transportador;
	private Date dataInicial;
	private Date dataFinal;
	private boolean nfe;
	private boolean nfce;
	private boolean auxiliar;
	private boolean cfe;
	private boolean trocaDevolucao;
	private Button btnAuxiliarVenda;
	private Button btnCumpoFiscal;
	private Button btnTrocaDevolucao;
	private Section sctnTransportador;

	public ParametroRelatorioDetalhamentoNotaFiscal() {}
	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area already carries a GridLayout. Widening it to four columns puts
		// label, picker, label and picker on the first row, and the sections below span all four
		// columns.
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) dialogArea.getLayout();
		gridLayout.numColumns = 4;

		lblDataInicial = new Label(dialogArea, SWT.NONE);
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");
		
		// INICIO and FIM select the chooser kind for the start and end of the range. Both pickers
		// get a 120 pixel width hint and grab extra horizontal space.
		dtInicial = new DateChooserComboAdapter(dialogArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 120;
		dtInicial.setLayoutData(gd_dtInicial);

		lblDataFinal = new Label(dialogArea, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(dialogArea, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 120;
		dtFinal.setLayoutData(gd_dtFinal);

		sctnCliente = formToolkit.createSection(dialogArea, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		compositeCliente.setLayout(new GridLayout(3, false));

		// The text box is disabled, so the client can only be changed through the search and clear
		// buttons, which keep txtCliente and cliente in step.
		txtCliente = new Text(compositeCliente, SWT.BORDER);
		txtCliente.setEnabled(false);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);

		btnBuscarCliente = new Button(compositeCliente, SWT.NONE);
		btnBuscarCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only a non-null result replaces cliente; on null the earlier choice and its text
				// stay as they were. The text shows the fantasy name and CPF/CNPJ joined by " - ".
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cf != null) {
					cliente = cf;
					txtCliente.setText(cliente.getNomeFantasia() + " - " + cliente.getCpfCnpj());
				}
			}

		});
		btnBuscarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscarCliente, true, true);

		btnLimparCliente = new Button(compositeCliente, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clears both the field and the text, so getCliente returns null afterwards.
				cliente = null;
				txtCliente.setText("");
			}

		});
		btnLimparCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparCliente, true, true);

		sctnTransportador = formToolkit.createSection(dialogArea, Section.TITLE_BAR);
		sctnTransportador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnTransportador);
		sctnTransportador.setText("Transportador");
		
				compositeTransportador = formToolkit.createComposite(sctnTransportador, SWT.NONE);
				formToolkit.paintBordersFor(compositeTransportador);
				sctnTransportador.setClient(compositeTransportador);
				compositeTransportador.setLayout(new GridLayout(3, false));
		
				txtTransportador = new Text(compositeTransportador, SWT.BORDER);
				txtTransportador.setEnabled(false);
				txtTransportador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				formToolkit.adapt(txtTransportador, true, true);
		
				btnBuscarTransportador = new Button(compositeTransportador, SWT.NONE);
				btnBuscarTransportador.addSelectionListener(new SelectionAdapter() {
		
					@Override
					public void widgetSelected(final SelectionEvent e) {
						// Same rule as the client search: only a non-null result replaces
						// transportador and its text.
						Transportador trans = DialogHelper.openTransportadorSelectionDialog();
						if (trans != null) {
							transportador = trans;
							txtTransportador.setText(transportador.getNomeFantasia() + " - " + transportador.getCpfCnpj());
						}
					}
		
				});
				btnBuscarTransportador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
				formToolkit.adapt(btnBuscarTransportador, true, true);
		
				btnLimparTransportador = new Button(compositeTransportador, SWT.NONE);
				btnLimparTransportador.addSelectionListener(new SelectionAdapter() {
		
					@Override
					public void widgetSelected(final SelectionEvent e) {
						transportador = null;
						txtTransportador.setText("");
					}
		
				});
				btnLimparTransportador.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
				formToolkit.adapt(btnLimparTransportador, true, true);

		sctnOrigem = formToolkit.createSection(dialogArea, Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");

		composite = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnOrigem.setClient(composite);
		composite.setLayout(new GridLayout(5, false));

		// Each optional checkbox exists only if its module is present, and every created checkbox
		// starts checked, so by default every available flag comes out true on OK.
		if (ModuloHelper.containsNotaFiscal()) {
			btnNfe = new Button(composite, SWT.CHECK);
			btnNfe.setSelection(true);
			formToolkit.adapt(btnNfe, true, true);
			btnNfe.setText("NF-e");
			btnNfe.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Unchecking NF-e disables the carrier search and clear buttons, and
					// rechecking enables them. The carrier text and any transportador already
					// chosen are left as they are.
					btnBuscarTransportador.setEnabled(btnNfe.getSelection());
					btnLimparTransportador.setEnabled(btnNfe.getSelection());
				}

			});
		}

		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			btnNfce = new Button(composite, SWT.CHECK);
			btnNfce.setSelection(true);
			formToolkit.adapt(btnNfce, true, true);
			btnNfce.setText("NFC-e");
		}

		btnAuxiliarVenda = new Button(composite, SWT.CHECK);
		btnAuxiliarVenda.setSelection(true);
		formToolkit.adapt(btnAuxiliarVenda, true, true);
		btnAuxiliarVenda.setText("Auxiliar venda");

		if (ModuloHelper.containsCupomFiscalSAT()) {
			btnCumpoFiscal = new Button(composite, SWT.CHECK);
			btnCumpoFiscal.setSelection(true);
			formToolkit.adapt(btnCumpoFiscal, true, true);
			btnCumpoFiscal.setText("CF-e SAT");
		}

		btnTrocaDevolucao = new Button(composite, SWT.CHECK);
		btnTrocaDevolucao.setSelection(true);
		formToolkit.adapt(btnTrocaDevolucao, true, true);
		btnTrocaDevolucao.setText("Troca/Devolução");

		// Three empty labels take further cells of the five-column grid after the checkboxes.
		Label labelstr = new Label(composite, SWT.NONE);
		Label labelstr2 = new Label(composite, SWT.NONE);
		Label labelstr3 = new Label(composite, SWT.NONE);

		return dialogArea;
	}

	@Override
	protected void okPressed() {
		// Dates are captured before validation, so they are stored even when the check below keeps
		// the dialog open.
		setarData();
		// When a module is absent its checkbox was never created, so the ModuloHelper test must
		// come first to avoid calling getSelection on null, and the flag is then false. This
		// relies on ModuloHelper giving the same answer here as in createDialogArea.
		nfe = !ModuloHelper.containsNotaFiscal() ? false : btnNfe.getSelection();
		nfce = !ModuloHelper.containsNotaFiscalConsumidor() ? false : btnNfce.getSelection();
		auxiliar = btnAuxiliarVenda.getSelection();
		cfe = !ModuloHelper.containsCupomFiscalSAT() ? false : btnCumpoFiscal.getSelection();
		trocaDevolucao = btnTrocaDevolucao.getSelection();

		// Example: if only Auxiliar venda and Troca/Devolução are shown and both are unchecked,
		// all five flags are false. The error message is then set, and returning here skips
		// super.okPressed, which leaves the dialog open for correction.
		if (!trocaDevolucao && !nfe && !nfce && !auxiliar && !cfe) {
			setErrorMessage("Selecione pelo menos um tipo de documento");
			return;
		}

		super.okPressed();
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	// ------- Getters e Setters ------- //

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Transportador getTransportador() {
		return transportador;
	}

	public void setTransportador(Transportador transportador) {
		this.transportador = transportador;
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

	/**
	 * Holds the checkbox state captured by okPressed. Before that it is false unless setNfe was
	 * called.
	 */
	public boolean isNfe() {
		return nfe;
	}

	public void setNfe(boolean nfe) {
		this.nfe = nfe;
	}

	public boolean isNfce() {
		return nfce;
	}

	public void setNfce(boolean nfce) {
		this.nfce = nfce;
	}

	public boolean isAuxiliar() {
		return auxiliar;
	}

	public void setAuxiliar(boolean auxiliar) {
		this.auxiliar = auxiliar;
	}

	public boolean isCfe() {
		return cfe;
	}

	public void setCfe(boolean cfe) {
		this.cfe = cfe;
	}
	
	public boolean isTrocaDevolucao() {
		return trocaDevolucao;
	}
	
	public void setTrocaDevolucao(boolean trocaDevolucao) {
		this.trocaDevolucao = trocaDevolucao;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed opening size of 473 by 415 pixels.
		return new Point(473, 415);
	}

	@Override
	public String getTitleDialog() {
		return "Detalhamento de vendas por documento";
	}
	@Override
	public String getMessageDialog() {
		return "Insira os parâmetros para gerar o relatório de detalhamento de vendas por documento";
	}
	@Override
	public Image getImageDialog() {
		// Returns null, so no image is supplied for the title area.
		return null;
	}
}
