/*
 * Dialog that picks the e-mail recipients of a message. It builds contact rows from the customer's
 * main e-mail (falling back to the note's recipient e-mail) plus the customer's additional
 * contacts, shows them all checked in a checkbox table, and lets the user type and add further
 * addresses. On OK it checks that every checked address is valid and stores the distinct addresses
 * for getListaEmailsSelecionados; cancel leaves that list null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class EmailDestinatarioDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Table rows. The same list object becomes the viewer input, so adicionarEmail only has to
	 * append to it and refresh for the new row to appear.
	 */
	private List<ContatoAdicional> listaContatosAdicionais = Lists.newArrayList();
	/**
	 * The dialog's result: cleared by preparaEmails, replaced by okPressed and set to null by
	 * cancelPressed, so callers can tell a cancel (null) from a confirmed choice.
	 */
	private List<String> listaEmailsSelecionados = Lists.newArrayList();
	private ClienteFornecedor cliente = new ClienteFornecedor();

	private Text txtEmail;
	private Table tableEmail;
	private CheckboxTableViewer tvEmails;
	private TableColumn tblclmnNome;
	private TableViewerColumn tvcNome;
	private TableColumn tblclmnEmail;
	private TableViewerColumn tvcEmail;
	private Button btnAdicionarEmail;
	private String emailDestinatarioNota;

	public EmailDestinatarioDialog(ClienteFornecedor cliente, String emailDestinatarioNota) {
		this.cliente = cliente;
		this.emailDestinatarioNota = emailDestinatarioNota;
	}

	public EmailDestinatarioDialog(){}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Must run before atualizaListaTabela at the end of this method, because the table's input
		// is the list this call fills.
		preparaEmails();
		removeDefaultButtonOk();
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayout(new GridLayout(3, false));

		Label lblEmail = new Label(area, SWT.NONE);
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");
		
		txtEmail = new Text(area, SWT.BORDER);
		txtEmail.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Enter with non-empty text validates the trimmed address, adds it as a checked
				// row and tries to confirm right away. The confirm still stops with a message if
				// any checked row is invalid.
				if (e.detail == SWT.TRAVERSE_RETURN && !txtEmail.getText().isEmpty()) {
					if (!FormatterHelper.isEmailValido(txtEmail.getText().trim())) {
						setErrorMessage("E-mail digitado não é valido!");
						return;
					}
					ContatoAdicional novoContato = new ContatoAdicional();
					adicionarEmail(novoContato);
					tvEmails.setChecked(novoContato, true);
					okPressed();
				}
			}
		});
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtEmail.setToolTipText("Informe o email do destinatário. Ex: usuario@email.example");
		formToolkit.adapt(txtEmail, true, true);
		
		btnAdicionarEmail = new Button(area, SWT.NONE);
		btnAdicionarEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same validation and adding as the Enter path, but the field is cleared and the
				// dialog stays open so more addresses can be added.
				if (!txtEmail.getText().isEmpty()) {
					if (!FormatterHelper.isEmailValido(txtEmail.getText().trim())) {
						setErrorMessage("E-mail digitado não é valido!");
						return;
					}
					ContatoAdicional novoContato = new ContatoAdicional();
					adicionarEmail(novoContato);
					tvEmails.setChecked(novoContato, true);
					txtEmail.setText("");
				}
			}
		});
		formToolkit.adapt(btnAdicionarEmail, true, true);
		btnAdicionarEmail.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
			// The table spans all three grid columns, below the text field and button.
			// ArrayContentProvider reads the List input directly.
			tvEmails = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
			tvEmails.setContentProvider(ArrayContentProvider.getInstance());
			tableEmail = tvEmails.getTable();
			tableEmail.setHeaderVisible(true);
			tableEmail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
			formToolkit.paintBordersFor(tableEmail);
			
			//NOME
			tvcNome = new TableViewerColumn(tvEmails, SWT.NONE);
			tvcNome.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return element == null ? "" : ((ContatoAdicional)element).getNome();
				}	
			});
			tblclmnNome = tvcNome.getColumn();
			tblclmnNome.setWidth(100);
			tblclmnNome.setText("Nome");

			//EMAIL
			tvcEmail = new TableViewerColumn(tvEmails, SWT.NONE);
			tvcEmail.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return element == null ? "" : ((ContatoAdicional)element).getEmail();
				}
			});
			tblclmnEmail = tvcEmail.getColumn();
			tblclmnEmail.setWidth(230);
			tblclmnEmail.setText("E-mail");
		
		atualizaListaTabela();
		return area;
	}

	private void preparaEmails() {
		listaEmailsSelecionados.clear();
		if(cliente == null)
			return;
		
		if(!StringUtils.isBlank(cliente.getEmail()) || 
				(emailDestinatarioNota != null && !StringUtils.isBlank(emailDestinatarioNota))) {
			ContatoAdicional contato = new ContatoAdicional();
			contato.setEmail(!StringUtils.isBlank(cliente.getEmail()) ? cliente.getEmail() : emailDestinatarioNota);
			listaContatosAdicionais.add(contato);
		}
		
		listaContatosAdicionais.addAll(cliente.getContatosAdicionais());
	}
	
	/**
	 * Keeps the first occurrence of each address in order, so checked contacts with x, y, x yield
	 * [x, y].
	 */
	private List<String> extrairEmails(List<ContatoAdicional> listaDeContatos) {
		List<String> listaEmails = Lists.newArrayList();
		for(ContatoAdicional contato : listaDeContatos) {
			if(!listaEmails.contains(contato.getEmail()))
				listaEmails.add(contato.getEmail());
		}
		return listaEmails;
	}
	
	@Override
	protected void okPressed() {
		listaEmailsSelecionados.clear();
		// getCheckedElements returns an Object array; the raw cast views it as a list of contacts.
		List<ContatoAdicional> listaContatosSelecionados = (List) Arrays.asList(tvEmails.getCheckedElements());
		if(listaContatosSelecionados.isEmpty()) {
			setErrorMessage("Selecione o email do destinatário!");
			return;
		}
		
		// Every checked address is re-validated, including those loaded from the client, so a
		// single invalid stored address blocks confirmation until it is unchecked.
		for(ContatoAdicional contato : listaContatosSelecionados)
			if(!FormatterHelper.isEmailValido(contato.getEmail()))  {
				setErrorMessage("Um dos E-mails selecionados não é valido!");
				return;
			}
		
		listaEmailsSelecionados = extrairEmails(listaContatosSelecionados);
		super.okPressed();
	}
	
	@Override
	protected void cancelPressed() {
		listaEmailsSelecionados = null;
		super.cancelPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(375, 347);
	}

	@Override
	public String getTitleDialog() {
		return "E-mail destinatário";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o e-mail do destinatário";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/E_mail.png");
	}
	
	public List<ContatoAdicional> getContatosAdicional() {
		return listaContatosAdicionais;
	}

	public void setContatosAdicional(List<ContatoAdicional> contatosAdicional) {
		this.listaContatosAdicionais = contatosAdicional;
	}

	public List<String> getListaEmailsSelecionados() {
		return listaEmailsSelecionados;
	}

	public void setListaEmailsSelecionados(List<String> listaEmailsSelecionados) {
		this.listaEmailsSelecionados = listaEmailsSelecionados;
	}

	private void adicionarEmail(ContatoAdicional novoContato) {
		novoContato.setEmail(txtEmail.getText().trim());
		listaContatosAdicionais.add(novoContato);
		tvEmails.refresh();
	}

	private void atualizaListaTabela() {
		tvEmails.setInput(listaContatosAdicionais);
		// All rows start checked, so pressing OK without changes sends to every known address.
		tvEmails.setAllChecked(true);
		tvEmails.refresh();
	}
}
