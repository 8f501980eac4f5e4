/*
 * Collects the accounting note model and the client used to convert a list of sale auxiliaries;
 * the caller reads the choices through the getters after the dialog closes. The constructor fills
 * cliente, cpfCnpj and nomeCliente from either a ClienteFornecedor or loose strings, and decides
 * whether the client may be changed. createDialogArea builds the form, then either shows the given
 * client or looks one up by CPF/CNPJ. setDadosCliente keeps the three client fields and the text
 * widgets in step. okPressed stores the chosen model and validates the client before closing.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

public class ConfiguracaoConversaoNotaContabilDialog extends VelvonorDialog {

	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCliente;
	private Text txtCpfCnpj;
	private ClienteFornecedor cliente;
	private String cpfCnpj;
	private ComboViewer cvModelo;
	/**
	 * Passed through unchanged; the dialog only hands it back through getListaAuxiliares.
	 */
	private List<Object> listaAuxiliares;
	private Button btnFiltrarCliente;
	private Button btnLimparCliente;
	private String nomeCliente;
	/**
	 * When false, the CPF/CNPJ field and both client buttons start disabled.
	 */
	private boolean liberadoTrocarCliente;
	private ModeloNotaContabilEnum modelo;

	/**
	 * Create the dialog.
	 * 
	 * @param cliente
	 * @param cpfCnpj
	 * @param nomeCliente
	 * @param listaAuxiliares
	 */
	public ConfiguracaoConversaoNotaContabilDialog(ClienteFornecedor cliente, String cpfCnpj, String nomeCliente, List<Object> listaAuxiliares) {
		this.listaAuxiliares = listaAuxiliares;
		if (cliente != null) {
			this.cliente = cliente;
			this.cpfCnpj = cliente.getCpfCnpj();
			this.nomeCliente = cliente.getNome();
		} else {
			this.cpfCnpj = cpfCnpj;
			this.nomeCliente = nomeCliente;
		}
		// Tests the constructor's cpfCnpj argument, not the field. When a cliente is given and the
		// argument is blank, changing the client stays allowed.
		liberadoTrocarCliente = StringUtils.isBlank(cpfCnpj);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Four columns: label, field, and two more cells; the first two rows fill the extra cells
		// with empty labels, and the client row uses them for the search and clear buttons.
		area.setLayout(new GridLayout(4, false));

		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText("Modelo");

		cvModelo = new ComboViewer(area, SWT.READ_ONLY);
		cvModelo.setContentProvider(ArrayContentProvider.getInstance());
		cvModelo.setInput(ModeloNotaContabilEnum.getListLiberado());
		cvModelo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ModeloNotaContabilEnum) element).getCodigoDescricao();
			}
		});
		Combo cbModelo = cvModelo.getCombo();
		GridData gdCbModelo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdCbModelo.widthHint = 141;
		cbModelo.setLayoutData(gdCbModelo);
		formToolkit.paintBordersFor(cbModelo);
		// Preselects the first released model, so okPressed reads a selection without the user
		// touching the combo.
		cbModelo.select(0);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		Label lblCpfcnpj = new Label(area, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");

		txtCpfCnpj = new Text(area, SWT.BORDER);
		txtCpfCnpj.setEnabled(liberadoTrocarCliente);
		GridData gdTxtCpfCnpj = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtCpfCnpj.widthHint = 127;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A blank or invalid document is wiped from both the field and cpfCnpj (set to
				// ""). A valid one is stored trimmed, although validation ran on the untrimmed
				// text.
				if (txtCpfCnpj.getText().isEmpty() || !ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText())) {
					cpfCnpj = "";
					txtCpfCnpj.setText("");
				} else
					cpfCnpj = txtCpfCnpj.getText().trim();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus lets a new document replace the old one by typing.
				txtCpfCnpj.selectAll();
			}
		});
		formToolkit.adapt(txtCpfCnpj, true, true);
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		Label lblCliente = new Label(area, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		txtCliente = new Text(area, SWT.BORDER);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The name cannot be typed; it is filled only by setDadosCliente or buscarClienteCpfCnpj.
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);

		btnFiltrarCliente = new Button(area, SWT.NONE);
		btnFiltrarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Lists every ClienteFornecedor from the service and passes the selection to
				// setDadosCliente; a null result clears the client just as the clear button does.
				setDadosCliente(DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAll()));
			}
		});
		btnFiltrarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrarCliente.setEnabled(liberadoTrocarCliente);
		formToolkit.adapt(btnFiltrarCliente, true, true);

		btnLimparCliente = new Button(area, SWT.NONE);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setDadosCliente(null);
			}
		});
		btnLimparCliente.setEnabled(liberadoTrocarCliente);
		formToolkit.adapt(btnLimparCliente, true, true);

		// Without a cliente, the given CPF/CNPJ is looked up. If nothing is found,
		// the given name and document are kept and shown.
		if(cliente == null) {
			buscarClienteCpfCnpj();
		} else {
			setDadosCliente(cliente);
		}

		return area;
	}

	/**
	 * A null client clears the name, document and client and re-enables typing a document. A
	 * non-null client copies its name and document and locks the document field. Any earlier error
	 * message is cleared either way.
	 */
	protected void setDadosCliente(ClienteFornecedor cliente) {
		setErrorMessage(null);
		if (cliente == null) {
			txtCliente.setText("");
			txtCpfCnpj.setText("");
			txtCpfCnpj.setEnabled(true);
			this.cliente = null;
			this.nomeCliente = null;
			this.cpfCnpj = null;
			return;
		}
		this.cliente = cliente;
		this.nomeCliente = cliente.getNome();
		this.cpfCnpj = cliente.getCpfCnpj();
		txtCliente.setText(nomeCliente);
		txtCpfCnpj.setText(cpfCnpj);
		txtCpfCnpj.setEnabled(false);
	}

	private void buscarClienteCpfCnpj() {
		// A match is shown and both buttons are disabled, so a client found by document cannot be
		// swapped. Without a match, the given strings are shown.
		ClienteFornecedor clienteEncontrado = new ClienteFornecedorService().getClienteFornecedor(cpfCnpj);
		if (clienteEncontrado == null) {
			// defaultString turns a null into "", because SWT Text.setText rejects null.
			txtCpfCnpj.setText(StringUtils.defaultString(cpfCnpj));
			txtCliente.setText(StringUtils.defaultString(nomeCliente));
		} else {
			setDadosCliente(clienteEncontrado);
			btnFiltrarCliente.setEnabled(false);
			btnLimparCliente.setEnabled(false);
		}
	}

	@Override
	protected void okPressed() {
		// Read at OK time, so modelo stays null if the dialog is cancelled.
		modelo = (ModeloNotaContabilEnum) SelectionHelper.getObject(cvModelo.getSelection());
		// Returning without calling super.okPressed keeps the dialog open with the error shown.
		if (cliente == null && modelo.equals(ModeloNotaContabilEnum.NFE)) {
			setErrorMessage("Para emissão de NFE é obrigatório informar o cliente!");
			return;
		}
		
		if (modelo.equals(ModeloNotaContabilEnum.NFE)) {
			// NFE always validates the client with an empty second argument. Other models validate
			// only when a client is set, and pass the note editor id instead.
			if (!ClienteFornecedorHelper.validarCliForEmissao(this.cliente, "")){
				return;
			}
		} else	if (this.cliente != null && !ClienteFornecedorHelper.validarCliForEmissao(this.cliente, "br.com.velvonor.notaContabil.notaContabilEditor")){
			return;
		}
		
		
		// Clears any earlier error before closing.
		setErrorMessage("");
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(400, 291);
	}

	@Override
	public String getTitleDialog() {
		return "Conversão de Auxiliares de Venda";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados para conversão";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * May be null when only a loose name and document were supplied or the client was cleared.
	 */
	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public List<Object> getListaAuxiliares() {
		return listaAuxiliares;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	/**
	 * May be null, "" after an invalid entry, or the trimmed document typed by the user.
	 */
	public String getCpfCnpj() {
		return cpfCnpj;
	}

	/**
	 * Null unless OK passed validation or at least reached the model read.
	 */
	public ModeloNotaContabilEnum getModelo() {
		return modelo;
	}
}
