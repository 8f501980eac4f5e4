/*
 * Collects the parameters for a purchase-notes report: a start and end date, whether to filter by
 * issue date or entry date, an optional supplier and user, and a summary or detailed layout.
 * createDialogArea builds the form and wires the search and clear buttons, which write the chosen
 * supplier and user into fields through their setters. okPressed reads the dates and radio buttons
 * and checks them. Only when both checks pass does it fill in emissao and tipoRelatorio and hand
 * off to the superclass. Callers read the results through the getters once the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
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

public class ParametrosNotaCompraPeriodoDialog extends VelvonorDialog {

	/**
	 * These pickers are read only in setarData, which okPressed calls, so dataInicial and
	 * dataFinal stay null until OK is first pressed.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial; 
	private Date dataFinal;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFornecedor;
	private Text txtUsuario;
	private ClienteFornecedor fornecedor;
	private Usuario usuario;
	private boolean isOrdenarPorDataCadastro = true;
	/**
	 * Set in okPressed from the issue-date radio button: true means the issue date was chosen, and
	 * false means the entry-date button was chosen.
	 */
	private boolean emissao = false;
	private Button btnDataDeEmisso;
	private Button btnDataLancamento;
	private Button btnResumido;
	private Button btnDetalhado;
	/**
	 * Stays null until okPressed gets past both checks, then holds either "DETALHADO" or
	 * "RESUMIDO".
	 */
	private String tipoRelatorio;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// With two columns, the period and filter-by sections sit side by side, each one column
		// wide. The filters and report-type sections each span both columns on their own rows
		// below.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Section sctnPeriodo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnPeriodo);
		sctnPeriodo.setText("Periodo");
		
		Composite compositePeriodo = formToolkit.createComposite(sctnPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositePeriodo);
		sctnPeriodo.setClient(compositePeriodo);
		compositePeriodo.setLayout(new GridLayout(2, false));
		
		Label lblDataInicial = new Label(compositePeriodo, SWT.NONE);
		lblDataInicial.setText("Data inicial");
		
		dtInicial = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.INICIO);
		
		Label lblDataFinal = new Label(compositePeriodo, SWT.NONE);
		lblDataFinal.setText("Data final");
		
		dtFinal = new DateChooserComboAdapter(compositePeriodo, DateChooserComboAdapter.TipoDateChooser.FIM);
		
		Section sctnFiltrarPor = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltrarPor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltrarPor);
		sctnFiltrarPor.setText("Filtrar Por");
		
		Composite comprositeFiltrarPor = formToolkit.createComposite(sctnFiltrarPor, SWT.NONE);
		formToolkit.paintBordersFor(comprositeFiltrarPor);
		sctnFiltrarPor.setClient(comprositeFiltrarPor);
		comprositeFiltrarPor.setLayout(new GridLayout(1, false));
		
		btnDataDeEmisso = new Button(comprositeFiltrarPor, SWT.RADIO);
		// Issue date is preselected. SWT radio buttons that share a parent are mutually exclusive,
		// so one button of the pair starts out chosen.
		btnDataDeEmisso.setSelection(true);
		formToolkit.adapt(btnDataDeEmisso, true, true);
		btnDataDeEmisso.setText("Data de emissão");
		
		btnDataLancamento = new Button(comprositeFiltrarPor, SWT.RADIO);
		btnDataLancamento.setText("Data de lançamento");
		formToolkit.adapt(btnDataLancamento, true, true);
		
		Section sctnFiltros = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		
		Composite composite = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnFiltros.setClient(composite);
		// Four columns give each filter a single row of label, read-only text, search button and
		// clear button, so the supplier and the user each fill one row.
		composite.setLayout(new GridLayout(4, false));
		
		Label lblFornecedor = formToolkit.createLabel(composite, "Fornecedor", SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtFornecedor = new Text(composite, SWT.BORDER);
		// The text field is disabled and not editable. The supplier can only be set through the
		// search button and emptied with the clear button.
		txtFornecedor.setEnabled(false);
		txtFornecedor.setEditable(false);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFornecedor, true, true);
		
		Button btnSlcFornecedor = new Button(composite, SWT.NONE);
		btnSlcFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the selection dialog returns null, nothing changes, so the previous supplier
				// and its text stay in place.
				ClienteFornecedor forne = DialogHelper.openFornecedoresSelectionDialog();
				
				if (forne != null) {
					setFornecedor(forne);
					txtFornecedor.setText(forne.getNomeRazao());
				}
			}
		});
		formToolkit.adapt(btnSlcFornecedor, true, true);
		btnSlcFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparFornecedor = new Button(composite, SWT.NONE);
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the supplier back to null, which getFornecedor then returns, and
				// empties the text field to match.
				setFornecedor(null);
				txtFornecedor.setText("");
			}
		});
		formToolkit.adapt(btnLimparFornecedor, true, true);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblUsuario = new Label(composite, SWT.NONE);
		lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("Usuário");
		
		txtUsuario = new Text(composite, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUsuario.setEnabled(false);
		txtUsuario.setEditable(false);
		formToolkit.adapt(txtUsuario, true, true);
		
		Button btnSlcUsuario = new Button(composite, SWT.NONE);
		btnSlcUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// As with the supplier, a null result keeps the current user and text. A non-null
				// result updates the field and shows the user's name.
				Usuario usua = DialogHelper.openUsuarioSelecionDialog();
				
				if (usua != null) {
					setUsuario(usua);
					txtUsuario.setText(usua.getNome());
				}
				
			}
		});
		formToolkit.adapt(btnSlcUsuario, true, true);
		btnSlcUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparUsuario = new Button(composite, SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setUsuario(null);
				txtUsuario.setText("");
			}
		});
		formToolkit.adapt(btnLimparUsuario, true, true);
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		sctnFiltrarPor.setText("Filtrar por");
		
		Section sctnTipoRelatorio = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnTipoRelatorio.setText("Tipo de relatório");
		GridData gd_sctnTipoRelatorio = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gd_sctnTipoRelatorio.heightHint = 104;
		sctnTipoRelatorio.setLayoutData(gd_sctnTipoRelatorio);
		formToolkit.paintBordersFor(sctnTipoRelatorio); 
		
		Composite comprositeTipoRelatorio = formToolkit.createComposite(sctnTipoRelatorio, SWT.NONE);
		formToolkit.paintBordersFor(comprositeTipoRelatorio);
		sctnTipoRelatorio.setClient(comprositeTipoRelatorio);
		comprositeTipoRelatorio.setLayout(new GridLayout(1, false));
		
		btnResumido = new Button(comprositeTipoRelatorio, SWT.RADIO);
		// Resumido is the default. okPressed maps any state other than Detalhado being selected to
		// "RESUMIDO".
		btnResumido.setSelection(true);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Resumido");
		
		btnDetalhado = new Button(comprositeTipoRelatorio, SWT.RADIO);
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Detalhado");

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(492, 467);
	}
	
	@Override
	protected void okPressed() {
		
		// The dates are read first so that the null check below sees the current values in the
		// pickers.
		this.setarData();
		
		// If either date is missing, the message is shown and the method returns before
		// super.okPressed(), so the dialog is not confirmed. By this point dataInicial and
		// dataFinal already hold the values from the pickers.
		if(dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período");
			return;
		}
		
		if(!btnDataDeEmisso.getSelection() && !btnDataLancamento.getSelection()) {
			setErrorMessage("Para gerar o relatório é necessário escolher uma das opções do \"Filtrar por\"");
			return;
		}
		
		// Stores true when the issue-date radio button is on and false when the entry-date button
		// is on.
		setEmissao(btnDataDeEmisso.getSelection());
		
		// For example, with Detalhado selected tipoRelatorio becomes "DETALHADO"; with Resumido,
		// the default, it becomes "RESUMIDO".
		if (btnDetalhado.getSelection()) {
			tipoRelatorio = "DETALHADO";
		} else {
			tipoRelatorio = "RESUMIDO";
		}
		
		// Reached only after both checks pass, with emissao and tipoRelatorio already set for the
		// caller to read.
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Both date getters return null until okPressed has run at least once.
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	@Override
	public String getTitleDialog() {
		return "Notas de compra";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período em que foram lançadas as notas de compra";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public ClienteFornecedor getFornecedor() {
		return fornecedor;
	}

	/**
	 * The supplier search and clear buttons also call this, so after a clear the value is null.
	 */
	public void setFornecedor(ClienteFornecedor fornecedor) {
		this.fornecedor = fornecedor;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public boolean isOrdenarPorDataCadastro() {
		return isOrdenarPorDataCadastro;
	}

	public void setOrdenarPorDataCadastro(boolean isOrdenarPorDataCadastro) {
		this.isOrdenarPorDataCadastro = isOrdenarPorDataCadastro;
	}

	public boolean isEmissao() {
		return emissao;
	}

	public void setEmissao(boolean emissao) {
		this.emissao = emissao;
	}

	public String getTipoRelatorio() {
		return tipoRelatorio;
	}

	public void setTipoRelatorio(String tipoRelatorio) {
		this.tipoRelatorio = tipoRelatorio;
	}

}
