/*
 * Collects the filters for a report of issued NF-e: report kind, note type, status, a date period,
 * and an optional client, seller, user and CFOP. createDialogArea builds a six-column grid. Its
 * combos map small integer codes to labels. Its search buttons open selection dialogs and store
 * the picked entity in a field, and its clear buttons set that field to null. The CFOP buttons are
 * usable only while the second report kind is selected, and atualizarCampoCFOP keeps relatorio in
 * step with that combo. okPressed keeps the dialog open until both dates are filled, then copies
 * the note type and status codes into fields that callers read through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

public class ParametrosNotaPeriodoDialog extends VelvonorDialog {
	/**
	 * tipo and status stay null until okPressed succeeds. tipo then holds the cvTipoNota code (0
	 * Entrada, 1 Saída, 2 Ambos). status holds the cvStatus code (0 to 3 for a specific status, 4
	 * for Todas).
	 */
	private Integer tipo;
	private Integer status;
	/**
	 * relatorio is 0 for Analítico and 1 for Técnico. It starts at 0 to match the first report
	 * entry being preselected, because that preselection raises no event that would set it.
	 */
	private Integer relatorio = 0;
	
	
	
	/**
	 * @return the relatorio
	 */
	public Integer getRelatorio() {
		return relatorio;
	}

	/**
	 * @param relatorio the relatorio to set
	 */
	public void setRelatorio(Integer relatorio) {
		this.relatorio = relatorio;
	}

	/**
	 * These codes are the combo inputs. Each label provider turns a code into text, and the code
	 * itself is what the getters hand back.
	 */
	private List<Integer> lista = Arrays.asList(0,1,2);
	private List<Integer> listaStatus = Arrays.asList(0,1,2,3,4);
	private List<Integer> listaTipoRelatorio = Arrays.asList(0,1);
	private ComboViewer cvTipoNota;
	private ComboViewer cvStatus;
	private Text txtCliente;
	private Text txtVendedor;
	private Text txtUsuario;
	/**
	 * cliente, vendedor and usuario start as new empty objects, but the clear buttons set them to
	 * null. A caller can therefore get either an empty object (never picked) or null (cleared)
	 * when no filter was chosen.
	 */
	private ClienteFornecedor cliente = new ClienteFornecedor();
	private Funcionario vendedor = new Funcionario();
	private Usuario usuario = new Usuario();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * cfop follows the same pattern. In addition, atualizarCampoCFOP replaces it with a fresh CFOP
	 * whenever Analítico is selected.
	 */
	private CFOP cfop = new CFOP();
	private ComboViewer cvTipoRelatorio;
	private Text txtCFOP;
	/**
	 * All search and clear buttons are created or adapted through this toolkit so they share the
	 * form styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnSelecionarCFOP;
	private Button btnLimparCFOP;

	/**
	 * @return the cliente
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	/**
	 * @param cliente the cliente to set
	 */
	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	/**
	 * @return the vendedor
	 */
	public Funcionario getVendedor() {
		return vendedor;
	}

	/**
	 * @param vendedor the vendedor to set
	 */
	public void setVendedor(Funcionario vendedor) {
		this.vendedor = vendedor;
	}

	/**
	 * @return the usuario
	 */
	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * @param usuario the usuario to set
	 */
	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * @return the tipo
	 */
	public Integer getTipo() {
		return tipo;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Six columns per row: a right-aligned label, then controls spanning the other five. For
		// example, a text field spanning three columns, a search button and a clear button.
		container.setLayout(new GridLayout(6, false));
		GridData gdContainer = new GridData(GridData.FILL_BOTH);
		gdContainer.heightHint = 178;
		container.setLayoutData(gdContainer);
		
		Label lblTipoRelatorio = new Label(container, SWT.NONE);
		lblTipoRelatorio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoRelatorio.setText("Tipo relatório");
		
		cvTipoRelatorio = new ComboViewer(container, SWT.READ_ONLY);
		// This listener uses txtCFOP and the CFOP buttons, which are created further down. It
		// works because it fires only on user changes after the area is built; calling
		// atualizarCampoCFOP before then would hit null fields.
		cvTipoRelatorio.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				atualizarCampoCFOP();
			}
		});
		cvTipoRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRelatorio.setInput(listaTipoRelatorio);
		cvTipoRelatorio.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				Integer elemento = (Integer) element;
				// Any code other than 0 shows as Técnico, so only 0 and 1 are expected in
				// listaTipoRelatorio.
				if(elemento == 0){
					return "Analítico";
				}else{
					return "Técnico";
				}
			};
		});
		Combo comboTipoRelatorio = cvTipoRelatorio.getCombo();
		GridData gdComboTipoRelatorio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdComboTipoRelatorio.widthHint = 81;
		comboTipoRelatorio.setLayoutData(gdComboTipoRelatorio);
		// Calling select on the SWT Combo does not notify the viewer's listeners, so
		// atualizarCampoCFOP does not run here. That is why the CFOP buttons are disabled
		// explicitly at the end of this method.
		comboTipoRelatorio.select(0);
		
		Label lblTipoNota = new Label(container, SWT.NONE);
		lblTipoNota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoNota.setText("Tipo nota");
		
		cvTipoNota = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoNota.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoNota.setInput(lista);
		cvTipoNota.setLabelProvider(new LabelProvider(){
			public String getText(Object element) {
				Integer elemento = (Integer) element;
				if(elemento == 0){
					return "Entrada";
				}else if(elemento == 1){
					return "Saída";
				}else{
					return "Ambos";
				}
			};
		});
		Combo comboTipoNota = cvTipoNota.getCombo();
		GridData gdComboTipoNota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdComboTipoNota.widthHint = 81;
		comboTipoNota.setLayoutData(gdComboTipoNota);
		// Preselects index 2, Ambos, so by default both note types are included.
		comboTipoNota.select(2);
		
		Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");
		
		cvStatus = new ComboViewer(container, SWT.READ_ONLY);
		Combo combo = cvStatus.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdCombo.widthHint = 81;
		combo.setLayoutData(gdCombo);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		cvStatus.setInput(listaStatus);
		cvStatus.setLabelProvider(new LabelProvider(){

			public String getText(Object element) {
				Integer elemento = (Integer) element;
				if(elemento == 0){
					return "Autorizadas";
				}else if(elemento == 1){
					return "Canceladas";
				}else if(elemento == 2){
					return "Inutilizadas";
				}else if(elemento == 3){
					return "Sem status";
				}else{
					return "Todas";
				}
			}
			
		});
		// Index 4 is Todas, so by default no status filter is applied.
		combo.select(4);
		
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");
		
		// The start and end pickers use the INICIO and FIM kinds. Their values are read only when
		// OK is pressed, through setarData.
		dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		
		Label lblDataFinal = new Label(container, SWT.RIGHT);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("até");
		
		dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		
		// placeholders to fill the rest of the grid row
		new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);
		
		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setAlignment(SWT.RIGHT);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(container, SWT.BORDER);
		txtCliente.setEditable(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtCliente.widthHint = 260;
		txtCliente.setLayoutData(gdTxtCliente);
		
		Button btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the selection dialog leaves the previous client and its text
				// unchanged. A pick is shown as nome fantasia, then " - ", then CPF/CNPJ.
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if(cf != null){
					cliente = cf;
					txtCliente.setText(
							new StringBuilder()
							.append(cliente.getNomeFantasia())
							.append(" - ")
							.append(cliente.getCpfCnpj()).toString());
				}
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		GridData gdBtnSelecionarCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdBtnSelecionarCliente.widthHint = 5;
		btnSelecionarCliente.setLayoutData(gdBtnSelecionarCliente);
		formToolkit.adapt(btnSelecionarCliente, true, true);
		
		Button btnLimparCliente = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the field to null rather than back to an empty object like its
				// initial value.
				cliente = null;
				txtCliente.setText("");
			}
		});
		btnLimparCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		Label lblVendedor = new Label(container, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblVendedor.setAlignment(SWT.RIGHT);
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(container, SWT.BORDER);
		txtVendedor.setEditable(false);
		GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtVendedor.widthHint = 259;
		txtVendedor.setLayoutData(gdTxtVendedor);
		
		Button btnSelecionarVendedor = new Button(container, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A pick is stored in vendedor, and atualizarTextoVendedor rebuilds the text as
				// id, then " - ", then nome.
				Funcionario usuarioSelecionado = DialogHelper.openFuncionarioSelectionDialog();
				if(usuarioSelecionado != null){
					vendedor = usuarioSelecionado;
					atualizarTextoVendedor();
				}
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		GridData gdBtnSelecionarVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdBtnSelecionarVendedor.widthHint = 26;
		btnSelecionarVendedor.setLayoutData(gdBtnSelecionarVendedor);
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		
		Button btnLimparVendedor = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				vendedor = null;
				txtVendedor.setText("");
			}
		});
		btnLimparVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Label lblUsuario = new Label(container, SWT.NONE);
		lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuario.setAlignment(SWT.RIGHT);
		lblUsuario.setText("Usuário");
		
		txtUsuario = new Text(container, SWT.BORDER);
		txtUsuario.setEditable(false);
		GridData gdTxtUsuario = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtUsuario.widthHint = 260;
		txtUsuario.setLayoutData(gdTxtUsuario);
		
		Button btnSelecionarUsuario = new Button(container, SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same flow as the seller: a non-null pick replaces usuario, and the text becomes
				// login, then " - ", then nome.
				Usuario usuarioSelecionado = DialogHelper.openUsuarioSelecionDialog();
				if(usuarioSelecionado != null){
					usuario = usuarioSelecionado;
					atualizarTextoUsuario();
				}
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarUsuario, true, true);
		
		Button btnLimparUsuario = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				usuario = null;
				txtUsuario.setText("");
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblCfop = new Label(container, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("CFOP");
		lblCfop.setAlignment(SWT.RIGHT);
		
		txtCFOP = new Text(container, SWT.BORDER);
		txtCFOP.setEditable(false);
		txtCFOP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		btnSelecionarCFOP = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionarCFOP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A picked CFOP is shown as codigo, then " - ", then descricao through
				// atualizarCampoCFOP. This is reached only while Técnico is selected, so relatorio
				// is set to 1 again.
				CFOP cfopSelecionado = DialogHelper.openCfopSelectionDialog();
				if(cfopSelecionado != null){
					cfop = cfopSelecionado;
					atualizarCampoCFOP();
				}
			}
		});
		btnSelecionarCFOP.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCFOP, true, true);
		
		btnLimparCFOP = formToolkit.createButton(container, "", SWT.NONE);
		btnLimparCFOP.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cfop = null;
				txtCFOP.setText("");
			}
		});
		btnLimparCFOP.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCFOP, true, true);
		// Starting disabled matches the preselected Analítico entry, because the earlier select(0)
		// raised no event.
		btnSelecionarCFOP.setEnabled(false);
		btnLimparCFOP.setEnabled(false);
		
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: 546 wide, 426 high.
		return new Point(546, 426);
	}
	
	@Override
	protected void okPressed() {
		// The dates are copied from the pickers only here, so getDataInicial and getDataFinal
		// return null until OK has been pressed at least once.
		setarData();
		// If either date is missing, an error message is shown and super.okPressed is skipped. The
		// dialog stays open and tipo and status are not updated. Nothing checks that the start
		// date comes before the end date.
		if(dataInicial == null || dataFinal == null){
			setErrorMessage("Informe o período");
		}else{
			// relatorio is not read here; it was already set each time the report combo changed.
			// The client, seller, user and CFOP are likewise already held in their fields.
			Integer i = (Integer) SelectionHelper.getObject(cvTipoNota.getSelection());
			setTipo(i);
			i = (Integer) SelectionHelper.getObject(cvStatus.getSelection());
			setStatus(i);
			super.okPressed();
		}
	}

	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
		
	}
	
	protected void atualizarCampoCFOP() {
		// Compares the selection's text form with "[0]", which is how a structured selection
		// holding only the Integer 0 prints, meaning Analítico. For example, choosing Técnico
		// gives "[1]" and takes the else branch, which enables both buttons and sets relatorio to
		// 1.
		if(cvTipoRelatorio.getSelection().toString().equals("[0]")){
			btnSelecionarCFOP.setEnabled(false);
			btnLimparCFOP.setEnabled(false);
			txtCFOP.setText("");
			// Switching to Analítico discards any picked CFOP and replaces it with an empty one,
			// not null, so switching back shows an empty field.
			cfop = new CFOP();
			relatorio = 0;
		}else{
			btnSelecionarCFOP.setEnabled(true);
			btnLimparCFOP.setEnabled(true);
			// cfop can be null here after the clear button was used; it is then skipped. A
			// fresh CFOP has no code, so the text field stays as it was.
			if(cfop != null && cfop.getCodigo() != null){
				txtCFOP.setText(
						new StringBuilder()
						.append(cfop.getCodigo())
						.append(" - ")
						.append(cfop.getDescricao()).toString()
					);
			}
			relatorio = 1;
		}
	}
	
	
	protected void atualizarTextoUsuario() {
		// This is called only after a non-null pick, so usuario is set when it runs.
		txtUsuario.setText(
				new StringBuilder()
				.append(usuario.getUsuario())
				.append(" - ")
				.append(usuario.getNome()).toString()
			);
	}

	protected void atualizarTextoVendedor() {
		// This is also called only after a non-null pick. The id and nome are joined with " - " by
		// plain string concatenation.
		txtVendedor.setText(vendedor.getId() + " - " + vendedor.getNome());
	}
	
	/**
	 * @return the dataInicial
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * @param dataInicial the dataInicial to set
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	/**
	 * @return the dataFinal
	 */
	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * @param dataFinal the dataFinal to set
	 */
	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the cfop
	 */
	public CFOP getCfop() {
		return cfop;
	}

	/**
	 * @param cfop the cfop to set
	 */
	public void setCfop(CFOP cfop) {
		this.cfop = cfop;
	}
	

	@Override
	public String getTitleDialog() {
		
		// Supplies the dialog's title. The two overrides below return null, so no message or image
		// is supplied.
		return "Relatório de NF-e emitidas";
	}
	@Override
	public String getMessageDialog() {
		
		return null;
	}
	@Override
	public Image getImageDialog() {
		
		return null;
	}

	
}
