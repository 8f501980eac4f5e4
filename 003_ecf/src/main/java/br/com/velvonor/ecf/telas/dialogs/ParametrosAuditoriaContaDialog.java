/*
 * Lets the user choose a payable/receivable account to audit in one of two ways. The user can type
 * its document number and press Enter or Tab, or open a selection dialog through the search button
 * or F2; that dialog is filtered by an optional date range. Both paths store the account through
 * setContaPagarReceber and replace the typed text with a readable summary of it. okPressed refuses
 * to continue while no account is held, and callers read the choice through getContaPagarReceber.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

@SuppressWarnings("restriction")
public class ParametrosAuditoriaContaDialog extends VelvonorDialog {

	/**
	 * The dialog's only result; null until a lookup or selection succeeds, and reset to null
	 * whenever a typed code is empty, non-numeric or not found.
	 */
	private ContaPagarReceber contaPagarReceber;
	
	private Text txtConta;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * Creates the date section, its inner composite and the search button in forms styling.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    @Override
	protected Control createDialogArea(Composite parent) {
    	Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
    	// Three columns hold the label, the text field and the search button; the date section
    	// spans all three above them.
    	container.setLayout(new GridLayout(3, false));
    	container.setLayoutData(new GridData(GridData.FILL_BOTH));
    	removeDefaultButtonOk();
    	
    	Section sctnFiltrarPorPeriodo = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFiltrarPorPeriodo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnFiltrarPorPeriodo);
		sctnFiltrarPorPeriodo.setText("Filtrar busca por data de lançamento");
		sctnFiltrarPorPeriodo.setExpanded(true);
		
    	Composite compositeFiltroPeriodo = formToolkit.createComposite(sctnFiltrarPorPeriodo, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltroPeriodo);
		sctnFiltrarPorPeriodo.setClient(compositeFiltroPeriodo);
		compositeFiltroPeriodo.setLayout(new GridLayout(4, false));
		
		Label lblPeriodo = new Label(compositeFiltroPeriodo, SWT.NONE);
		lblPeriodo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodo.setText("Período");
		
		dtInicial = new DateChooserComboAdapter(compositeFiltroPeriodo);
		// Both pickers start empty, so by default the selection dialog gets no date limits.
		dtInicial.setValue(null);
		
		Label lblAte = new Label(compositeFiltroPeriodo, SWT.NONE);
		lblAte.setText("Até");
		
		dtFinal = new DateChooserComboAdapter(compositeFiltroPeriodo);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		dtFinal.setValue(null);
		
		Label lblConta = new Label(container, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConta.setText("Conta");
		
		txtConta = new Text(container, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setMessage("Informe o código e pressione Enter(↵) ou pressione F2");
		// F2 runs the same selection flow as the search button.
		txtConta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.F2) {
					selecionarConta();
				}
			}
		});
		txtConta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Clears any earlier error and selects all text, so typing a new code replaces the
				// summary left by a previous lookup.
				setErrorMessage(null);
				txtConta.selectAll();
			}
		});
		// Busca a conta pelo número do documento ao confirmar ou sair do campo
		txtConta.addTraverseListener(e -> {
		    // Only Enter, keypad Enter and Tab start the lookup; other traversal keys are ignored
		    // here.
		    if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.TAB) {
		    	// An empty field clears the selection without an error; a non-empty one must parse
		    	// as a Long document number.
		    	String codigo = String.valueOf(txtConta.getText().trim());
		    	if(codigo == null || codigo.isEmpty()) {
		    		setContaPagarReceber(null);
		    	} else {
		    		try {
		    			Long numeroDocumento = Long.parseLong(codigo);
		    			
		    			// The lookup is a direct call on a new service instance, made inside the
		    			// key listener itself.
		    			ContaPagarReceber contaSelecionada = new ContaPagarReceberService().findContaByNumeroDocumento(numeroDocumento);
		    			
		    			if(contaSelecionada != null) {
		    				setContaPagarReceber(contaSelecionada);
		    				
		    				// On a match the typed code is replaced by the account summary and
		    				// focus jumps to the OK button.
		    				txtConta.setText(contaPagarReceber.getNumDataValorCliente());
		    				
		    				buttonOk.forceFocus();
		    			} else {
		    				setContaPagarReceber(null);
		    				setErrorMessage("Não encontrado a conta para o número informado");
		    			}
		    		} catch (NumberFormatException e1) {
		    			NotifierHelper.notifyErro("Ocorreu um erro", "Grupo informado é invalido");
		    			
		    			setContaPagarReceber(null);
		    			txtConta.forceFocus();
		    		}
		    	}
		    }
		});
		Button btnSelecionarConta = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarConta();
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarConta.setToolTipText("Abre o dialog de seleção da conta filtrando pela data informada (deixe vazio para todas as contas)");
		// Initial focus goes to the search button rather than to the text field.
		btnSelecionarConta.setFocus();
    	
    	return area;
	}
    
    @Override
	protected void okPressed() {
	
    	// A missing account keeps the dialog open with an error; the dates are not part of the
    	// result and only filter the selection dialog.
    	if(contaPagarReceber == null) {
    		setErrorMessage("Informe a conta que deseja auditar");
    	} else {
    		super.okPressed();
    	}
    	
	}

	/**
	 * Clears the error, rejects a start or end date later than the current moment, then opens the
	 * selection dialog with both dates, either of which may be null. A null result leaves the
	 * current account and text unchanged. This path shows getNumDataDescricaoValor, while the
	 * typed lookup shows getNumDataValorCliente.
	 */
	private void selecionarConta() {
		setErrorMessage(null);
		// Each check compares against a fresh new Date(), so a date such as tomorrow is rejected,
		// while today and any earlier date pass.
		if(dtInicial.getValue() != null && dtInicial.getValue().after(new Date())) {
			setErrorMessage("Informe uma data igual ou anterior a data atual");
		} else {
			if(dtFinal.getValue() != null && dtFinal.getValue().after(new Date())) {
				setErrorMessage("Informe uma data igual ou anterior a data atual");
			} else {
				ContaPagarReceber contaSelecionada = DialogHelper.openContaPagarReceberSelecionDialog(dtInicial.getValue(), dtFinal.getValue());
				if(contaSelecionada != null) {
					setContaPagarReceber(contaSelecionada);
					txtConta.setText(contaSelecionada.getNumDataDescricaoValor());
				}
			}
		}
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 280);
	}
	
	@Override
	public String getTitleDialog() {
		return "Auditoria de conta";
	}
	
	@Override
	public String getMessageDialog() {
		return "Informe a conta que deseja visualizar o histórico.";
	}
	
	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber32.png");
	}
	
}
