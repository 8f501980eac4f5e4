/*
 * Collects the CPF or CNPJ numbers allowed to download an NF-e XML, keeping them as
 * AutorizacaoXmlNFe entries in autorizadosXmlList and showing them in a one-column table. An entry
 * is added by pressing Enter in the text field or by clicking the add button. Both paths check the
 * digits with ValidatorHelper and run validar before storing, and the remove button drops the
 * selected entry. After each add attempt or removal, atualizarTabela reloads the table from the
 * list. On OK, each entry's CPF, or its CNPJ when no CPF is set, is appended to cnpjAutoXML, which
 * the caller reads with getCnpjAutoXML.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.AutorizacaoXmlNFe;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CnpjAutorizadoXmlDialog extends VelvonorDialog {
	
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCpfCnpj;
	private Button btnRemoverAutorizado;
	private Button btnAdicionarautorizadoxml;
	private TableViewer tvAutorizadoXml;
	private Table tableAutorizadoDownloadXml;
	
	/**
	 * The pending entry filled by the next add. Both add handlers replace it with a new object
	 * after each attempt, so an entry already in the list is never changed again by a later add.
	 */
	private AutorizacaoXmlNFe autorizadoXml = new AutorizacaoXmlNFe();
	/**
	 * Only its getNotaFiscal is used here, to attach each new entry to the nota fiscal it returns.
	 */
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	/**
	 * Filled only in okPressed, so it stays empty until the dialog is confirmed.
	 */
	private List<String> cnpjAutoXML = Lists.newArrayList();
	private List<AutorizacaoXmlNFe> autorizadosXmlList = Lists.newArrayList();
	
	public CnpjAutorizadoXmlDialog() {}
	
	public CnpjAutorizadoXmlDialog(List<AutorizacaoXmlNFe> autorizadosXmlList){
		// The caller's list is kept by reference, not copied, so entries added or removed here
		// change that same list.
		this.autorizadosXmlList = autorizadosXmlList;
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);	
		Section sctnAutorizadosDownload = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAutorizadosDownload.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnAutorizadosDownload);
		sctnAutorizadosDownload.setText("Autorizados para download do XML do NF-e");
		
		Composite compositeAutorizadosDownload = new Composite(sctnAutorizadosDownload, SWT.NONE);
		formToolkit.adapt(compositeAutorizadosDownload);
		formToolkit.paintBordersFor(compositeAutorizadosDownload);
		sctnAutorizadosDownload.setClient(compositeAutorizadosDownload);
		compositeAutorizadosDownload.setLayout(new GridLayout(4, false));
		
		Label lblCpfCnpjAut = new Label(compositeAutorizadosDownload, SWT.NONE);
		lblCpfCnpjAut.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfCnpjAut, true, true);
		lblCpfCnpjAut.setText("CPF/CNPJ");
		
		txtCpfCnpj = new Text(compositeAutorizadosDownload, SWT.BORDER);
		txtCpfCnpj.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter adds the typed value with the same CPF/CNPJ check that the add button
				// performs, and clears the field after a valid number.
				if (e.character == SWT.CR && ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))) {
					try {
						// validar runs on the pending entry before its number and nota fiscal are
						// set. A ValidationException skips the add and shows its message.
						validar(autorizadoXml);
						
						// More than 11 digits is treated as a CNPJ, otherwise as a CPF; any
						// punctuation typed is dropped before storing.
						String cpfCnpj = txtCpfCnpj.getText().replaceAll("[^0-9]", "");
						if(cpfCnpj.length() > 11) {
							autorizadoXml.setCnpj(cpfCnpj);
						}else{
							autorizadoXml.setCpf(cpfCnpj);
						}
						
						autorizadoXml.setNotaFiscal(viewModel.getNotaFiscal());
						autorizadosXmlList.add(autorizadoXml);
					} catch (ValidationException ex) {
						showValidationDialog(ex.getMessage());
					}
					// Runs whether or not validation passed: a new pending entry is created, the
					// table is reloaded and the field is cleared.
					autorizadoXml = new AutorizacaoXmlNFe();
					atualizarTabela();
					txtCpfCnpj.setText("");
				}
			}
		});
		txtCpfCnpj.setMessage("Informe apenas números!");
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCpfCnpj, true, true);
		
		btnAdicionarautorizadoxml = new Button(compositeAutorizadosDownload, SWT.NONE);
		btnAdicionarautorizadoxml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Digits only are checked here, and the digits only are what gets stored below.
				if(ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText().replaceAll("[^0-9]", ""))){
					try {
						validar(autorizadoXml);
						
						String cpfCnpj = txtCpfCnpj.getText().replaceAll("[^0-9]", "");
						// Same split as the Enter handler: a 14-digit number goes to setCnpj and
						// an 11-digit one to setCpf.
						if(cpfCnpj.length() > 11) {
							autorizadoXml.setCnpj(cpfCnpj);
						}else{
							autorizadoXml.setCpf(cpfCnpj);
						}
						
						autorizadoXml.setNotaFiscal(viewModel.getNotaFiscal());
						autorizadosXmlList.add(autorizadoXml);
					} catch (ValidationException ex) {
						showValidationDialog(ex.getMessage());
					}
					autorizadoXml = new AutorizacaoXmlNFe();
					atualizarTabela();
					
					txtCpfCnpj.setText("");
				}
			}
		});
		
		btnAdicionarautorizadoxml.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarautorizadoxml, true, true);
		
		btnRemoverAutorizado = new Button(compositeAutorizadosDownload, SWT.NONE);
		btnRemoverAutorizado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty selection returns without changes. Otherwise only the first selected
				// entry is removed.
				List<AutorizacaoXmlNFe> autorizacaoXml = SelectionHelper.getObjects(tvAutorizadoXml.getSelection());
				if (autorizacaoXml.isEmpty()) {
					return;
				}
				
				// The loop only confirms, by equals, that the entry is in the list. The break
				// right after remove stops the iteration, which would otherwise fail on its next
				// step because the list changed during the for-each.
				for (AutorizacaoXmlNFe cnpjAut : autorizadosXmlList) {
					if(cnpjAut.equals(autorizacaoXml.get(0))){
						autorizadosXmlList.remove(autorizacaoXml.get(0));
						atualizarTabela();
						break;
					}
				}
				atualizarTabela();
			}
		});
		btnRemoverAutorizado.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnRemoverAutorizado, true, true);
		
		// A single-column table that spans all four grid columns, on the row below the input
		// controls.
		tvAutorizadoXml = new TableViewer(compositeAutorizadosDownload, SWT.BORDER | SWT.FULL_SELECTION);
		tvAutorizadoXml.setContentProvider(ArrayContentProvider.getInstance());
		
		tableAutorizadoDownloadXml = tvAutorizadoXml.getTable();
		tableAutorizadoDownloadXml.setLinesVisible(true);
		tableAutorizadoDownloadXml.setHeaderVisible(true);
		tableAutorizadoDownloadXml.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableAutorizadoDownloadXml);
		
		TableViewerColumn tvcCpfCnpjAut = new TableViewerColumn(tvAutorizadoXml, SWT.NONE);
		tvcCpfCnpjAut.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AutorizacaoXmlNFe autXml = (AutorizacaoXmlNFe) element;
				// A null from getCpfCnpj shows as an empty cell.
				if(autXml.getCpfCnpj() != null){
					return autXml.getCpfCnpj();
				}
				return "";
			}
		});
		TableColumn tblclmnCpfcnpjAutorizado = tvcCpfCnpjAut.getColumn();
		tblclmnCpfcnpjAutorizado.setWidth(270);
		tblclmnCpfcnpjAutorizado.setText("CPF/CNPJ do autorizado");

		// Shows the entries passed to the constructor, if any, as soon as the dialog opens.
		atualizarTabela();

		return area;
	}
	
	
	private void atualizarTabela(){
		// The viewer reflects changes to the list only when reloaded, so this is called after
		// every add attempt and every removal.
		tvAutorizadoXml.setInput(autorizadosXmlList);
		tvAutorizadoXml.refresh();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 420);
	}

	@Override
	protected void okPressed() {
		if(autorizadosXmlList.isEmpty() || autorizadosXmlList == null){
			NotifierHelper.notifyErro("Atenção", "Deverá ser informado o CPF/CNPJ para que tenha acesso ao XML");
		}
		
		for (AutorizacaoXmlNFe cnpjAut : autorizadosXmlList) {
			// Each entry contributes its CPF when one is set, otherwise its CNPJ.
			cnpjAutoXML.add(cnpjAut.getCpf() != null ? cnpjAut.getCpf() : cnpjAut.getCnpj());	
		}
		
		super.okPressed();
	}
	

	public List<String> getCnpjAutoXML() {
		return cnpjAutoXML;
	}

	public void setCnpjAutoXML(List<String> cnpjAutoXML) {
		this.cnpjAutoXML = cnpjAutoXML;
	}
	
	public List<AutorizacaoXmlNFe> getAutorizadosXmlList() {
		return autorizadosXmlList;
	}

	/**
	 * Replacing the list here does not reload the table. The new list appears only after the next
	 * atualizarTabela.
	 */
	public void setAutorizadosXmlList(List<AutorizacaoXmlNFe> autorizadosXmlList) {
		this.autorizadosXmlList = autorizadosXmlList;
	}

	@Override
	public String getTitleDialog() {
		return "Autorizados para uso do XML";
	}


	@Override
	public String getMessageDialog() {
		return "Digite os CNPJ's que deseja permitir que tenham acesso posterior\u00a0ao\u00a0XML.";
	}


	@Override
	public Image getImageDialog() {
		return null;
	}
}
