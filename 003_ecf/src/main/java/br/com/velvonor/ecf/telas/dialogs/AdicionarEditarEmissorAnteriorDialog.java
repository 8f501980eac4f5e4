/*
 * Edits one EmissorDocumentoAnterior: its issuer and its list of IdentificacaoDocAnterior entries.
 * The issuer is picked in a client/supplier selection dialog and shown in read-only fields; the
 * entries are shown in a table. The table's input is the emissor's own list, so the add button,
 * the double-click edit and the Remove context-menu item each change that list and then refresh
 * the viewer. The issuer fields are filled only through setCliFor, which runs on selection and,
 * when the object already has a client, at the end of createDialogArea. The caller reads the
 * edited object through getEmissor; all changes are made directly on the object passed in.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.EmissorDocumentoAnterior;
import br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior.IdentificacaoDocAnterior;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AdicionarEditarEmissorAnteriorDialog extends VelvonorDialog {
	/**
	 * Created with the default display when the dialog is constructed, and used only to build the
	 * documents section and its composite.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtNome;
	private Text txtCnpj;
	private Text txtIe;
	private Text txtUf;
	private Table tableIdDocAnt;

	/**
	 * Replaced by the constructor that takes an emissor; the no-argument constructor keeps this
	 * new, empty instance.
	 */
	private EmissorDocumentoAnterior emissor = new EmissorDocumentoAnterior();
	private TableViewer tvIdDocAnt;
	private Section sctnIdentificaoDosDocumentos;
	private Composite compositeIdentificaoDosDocumentos;
	private Button btnSelecionarCliente;
	private Button btnAdicionarDocumento;
	private MenuItem mntmRemoverDoc;

	// Construtor da classe.
	public AdicionarEditarEmissorAnteriorDialog(EmissorDocumentoAnterior emissor) {
		this();
		this.emissor = emissor;
	}

	public AdicionarEditarEmissorAnteriorDialog() {
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Seven columns. The first row is the name label, the name field spanning five and the
		// search button. The second row is three label-and-field pairs plus the empty Label
		// created below, which also makes seven.
		container.setLayout(new GridLayout(7, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTituloSection("Emissor do documento");

		Label lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNome = new Text(container, SWT.BORDER);
		// The issuer fields are read-only and change only through setCliFor.
		txtNome.setEditable(false);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));

		btnSelecionarCliente = new Button(container, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Abrindo tela de seleção de cliente.
				ClienteFornecedor clienteSelecionado = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// Se tiver um cliente selecionado...
				if (clienteSelecionado != null) {
					emissor.setClienteFornecedor(clienteSelecionado);
					setCliFor(clienteSelecionado);
				}
			}

		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblCnpj = new Label(container, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpj.setText("CPF/CNPJ");

		txtCnpj = new Text(container, SWT.BORDER);
		txtCnpj.setEditable(false);
		GridData gd_txtCnpj = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtCnpj.widthHint = 150;
		txtCnpj.setLayoutData(gd_txtCnpj);

		Label lblIe = new Label(container, SWT.NONE);
		lblIe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIe.setText("IE");

		txtIe = new Text(container, SWT.BORDER);
		txtIe.setEditable(false);
		GridData gd_txtIe = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtIe.widthHint = 150;
		txtIe.setLayoutData(gd_txtIe);

		Label lblUf = new Label(container, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf.setText("UF");

		txtUf = new Text(container, SWT.BORDER);
		txtUf.setEditable(false);
		GridData gd_txtUf = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtUf.widthHint = 50;
		txtUf.setLayoutData(gd_txtUf);
		new Label(container, SWT.NONE);

		// Spans all seven columns and takes the extra vertical space, so the table grows with the
		// dialog.
		sctnIdentificaoDosDocumentos = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnIdentificaoDosDocumentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 7, 1));
		formToolkit.paintBordersFor(sctnIdentificaoDosDocumentos);
		sctnIdentificaoDosDocumentos.setText("Identificação dos documentos anteriores");
		sctnIdentificaoDosDocumentos.setExpanded(true);

		compositeIdentificaoDosDocumentos = formToolkit.createComposite(sctnIdentificaoDosDocumentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificaoDosDocumentos);
		sctnIdentificaoDosDocumentos.setClient(compositeIdentificaoDosDocumentos);
		compositeIdentificaoDosDocumentos.setLayout(new GridLayout(1, false));

		btnAdicionarDocumento = new Button(compositeIdentificaoDosDocumentos, SWT.NONE);
		btnAdicionarDocumento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Opened with no argument, so the sub-dialog starts a new identification.
				AdicioarEditarIdentificacaoDocAnteriorDialog dialog = new AdicioarEditarIdentificacaoDocAnteriorDialog();
				if (dialog.open() == Window.OK) {
					IdentificacaoDocAnterior identificacaoDocAnterior = dialog.getIdentificacao();
					// Vinculando o emissor ao doc anterior.
					identificacaoDocAnterior.setEmissorDocumentoAnterior(emissor);
					emissor.getIdentificacaoDocAnteriors().add(identificacaoDocAnterior);
					// The viewer's input is this same list object, so refresh is enough to show
					// the new row.
					tvIdDocAnt.refresh();
				}
			}

		});
		btnAdicionarDocumento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarDocumento.setText("Adicionar");

		tvIdDocAnt = new TableViewer(compositeIdentificaoDosDocumentos, SWT.BORDER | SWT.FULL_SELECTION);

		tvIdDocAnt.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// SelectionHelper.getObject yields the selected element or null; only a non-null
				// selection opens the editor.
				IdentificacaoDocAnterior selecionada = (IdentificacaoDocAnterior) SelectionHelper.getObject(tvIdDocAnt.getSelection());
				if (selecionada != null) {
					AdicioarEditarIdentificacaoDocAnteriorDialog dialog = new AdicioarEditarIdentificacaoDocAnteriorDialog(selecionada);
					if (dialog.open() == Window.OK) {
						// The edited entry is removed and the dialog's result appended, so an
						// edited row moves to the end of the table.
						emissor.getIdentificacaoDocAnteriors().remove(selecionada);
						emissor.getIdentificacaoDocAnteriors().add(dialog.getIdentificacao());
						tvIdDocAnt.refresh();
					}

				}

			}
		});

		tvIdDocAnt.setContentProvider(ArrayContentProvider.getInstance());

		tableIdDocAnt = tvIdDocAnt.getTable();
		tableIdDocAnt.setLinesVisible(true);
		tableIdDocAnt.setHeaderVisible(true);
		tableIdDocAnt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvIdDocAnt, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IdentificacaoDocAnterior identificacao = (IdentificacaoDocAnterior) element;

				// A non-empty paper list takes precedence over the electronic one: with two paper
				// and three electronic documents the cell reads "Documentos em papel: 2". With
				// both lists null or empty, the cell is blank.
				if (identificacao.getDocAntePapel() != null && !identificacao.getDocAntePapel().isEmpty()) {
					return "Documentos em papel: " + identificacao.getDocAntePapel().size();
				} else if (identificacao.getDocAnteEle() != null && !identificacao.getDocAnteEle().isEmpty()) {
					return "Documentos eletrônicos: " + identificacao.getDocAnteEle().size();
				}
				return "";
			}
		});
		TableColumn tvcDadosNota = tableViewerColumn.getColumn();
		tvcDadosNota.setWidth(350);
		tvcDadosNota.setText("Identificação");

		// Binds the viewer to the live list, not a copy, so changes made in the handlers show
		// after a refresh.
		tvIdDocAnt.setInput(emissor.getIdentificacaoDocAnteriors());

		Menu menu = new Menu(tableIdDocAnt);
		tableIdDocAnt.setMenu(menu);

		mntmRemoverDoc = new MenuItem(menu, SWT.NONE);
		mntmRemoverDoc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IdentificacaoDocAnterior anterior = (IdentificacaoDocAnterior) SelectionHelper.getObject(tvIdDocAnt.getSelection());
				if (anterior != null) {
					emissor.getIdentificacaoDocAnteriors().remove(anterior);
					// Resets the input to the same list before refreshing, which redraws the rows
					// from the shortened list.
					tvIdDocAnt.setInput(emissor.getIdentificacaoDocAnteriors());
					tvIdDocAnt.refresh();
				}

			}
		});
		mntmRemoverDoc.setText("Remover");
		mntmRemoverDoc.setImage(ImageEnum.ICONE_CANCELAR.getImage());

		// Fills the read-only fields for an emissor that already has a client; this must come
		// after those Text fields are created.
		if (emissor.getClienteFornecedor() != null) {
			setCliFor(emissor.getClienteFornecedor());
		}
		return area;
	}

	/**
	 * O metedo seta o cliente/fornecedor selcionado nos campos do dialog.
	 * 
	 * @param cliente
	 *            cliente/fornecedor do documento anterior.
	 */
	protected void setCliFor(ClienteFornecedor cliente) {
		// Expects the client to have a municipality with a state, since the UF is read through
		// both. A null IE becomes an empty field, and the CPF/CNPJ is shown formatted by
		// FormatterHelper.
		txtCnpj.setText(FormatterHelper.formatarCpfCnpj(cliente.getCpfCnpj()));
		txtIe.setText(cliente.getInscricaoEstadual() != null ? cliente.getInscricaoEstadual() : "");
		txtNome.setText(cliente.getNome());
		txtUf.setText(cliente.getMunicipio().getEstado().getSigla());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(572, 437);
	}

	public EmissorDocumentoAnterior getEmissor() {
		return emissor;
	}

	@Override
	public String getTitleDialog() {
		return "Emissor de documentos anteriores";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os documentos fisciais emitidos anteriormente";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
