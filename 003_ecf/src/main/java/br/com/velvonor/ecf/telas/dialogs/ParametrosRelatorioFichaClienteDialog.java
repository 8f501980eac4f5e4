/*
 * Collects the parameters for the client record report: an optional client chosen through a search
 * dialog, an optional municipality picked from autocomplete proposals, a required registration
 * type and a birthday flag. Widget listeners copy each choice into a field as soon as it is made,
 * so the getters return whatever was last picked. okPressed closes the dialog only once a type has
 * been chosen, and callers then read the getters. The setters store values for those getters, but
 * createDialogArea does not copy preset values into the widgets.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;

import java.util.Arrays;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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

public class ParametrosRelatorioFichaClienteDialog extends VelvonorDialog {

	/**
	 * Toolkit used only to create the search button; it is built on the default display when the
	 * dialog object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ClienteFornecedor cliente;
	private Municipio municipio;
	/**
	 * Stays null until the user picks an entry in the type combo, and okPressed refuses to close
	 * while it is null.
	 */
	private String tipoCadastro = null;
	private boolean aniversariantes;

	private Text txtCliente;
	private Text txtMunicipio;
	private ComboViewer cvTipo;

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		GridData gdContainer = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdContainer.grabExcessVerticalSpace = false;
		gdContainer.widthHint = 361;
		container.setLayoutData(gdContainer);

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCliente.setText("Cliente");

		txtCliente = new Text(container, SWT.BORDER);
		// Read-only and disabled, so the client can only be set through the search button, which
		// writes this text.
		txtCliente.setEditable(false);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtCliente.widthHint = 198;
		txtCliente.setLayoutData(gdTxtCliente);

		Button btnSelecionar = formToolkit.createButton(container, "", SWT.NONE);
		btnSelecionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// A null result leaves the previous client and text untouched; otherwise the text
				// shows getNomeFantasia and getCpfCnpj joined by " - ".
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cf != null) {
					cliente = cf;
					txtCliente.setText(cliente.getNomeFantasia() + " - " + cliente.getCpfCnpj());
				}
			}
		});

		Label lblMunicpio = new Label(container, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicpio.setText("Município");

		txtMunicipio = new Text(container, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// preenchendo o campo de automatico
		String[] listaProposal = new MunicipioService().getListaProposal();
		VelvonorAutoComplete gAutoComplete = new VelvonorAutoComplete(txtMunicipio, new TextContentAdapter(),
				listaProposal);

		// Empty label fills the fourth grid column so the next label starts a new row.
		new Label(container, SWT.NONE);

		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Tipo");

		cvTipo = new ComboViewer(container, SWT.READ_ONLY);
		// Copies the selected code ("C", "F" or "CF") into tipoCadastro on every change.
		cvTipo.addSelectionChangedListener(event -> {
			tipoCadastro = (String) SelectionHelper.getObject(cvTipo.getSelection());
		});

		Combo comboTipo = cvTipo.getCombo();
		GridData gdComboTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdComboTipo.widthHint = 186;
		comboTipo.setLayoutData(gdComboTipo);

		Button btnAniversariantes = new Button(container, SWT.CHECK);
		btnAniversariantes.setAlignment(SWT.RIGHT);
		btnAniversariantes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAniversariantes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				aniversariantes = btnAniversariantes.getSelection();
			}

			// Default selection sets the flag to false instead of reading the checkbox state.
			public void widgetDefaultSelected(SelectionEvent e) {
				aniversariantes = false;
			}
		});
		btnAniversariantes.setText("Aniversariantes");

		new Label(container, SWT.NONE);

		// The input is set after the listener is attached and nothing is preselected, so
		// tipoCadastro stays null until the user makes a choice.
		cvTipo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipo.setInput(Arrays.asList("C", "F", "CF"));
		cvTipo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// "C" shows as Cliente, "F" as Fornecedor, and any other element, here "CF", as
				// Cliente/Fornecedor.
				return element.equals("C") ? "Cliente" : (element.equals("F") ? "Fornecedor" : "Cliente/Fornecedor");
			}
		});

		// Only an accepted proposal sets municipio; typing text without accepting one keeps the
		// previous value. The content must contain " - " so that both halves exist: "A - B" looks
		// up city "A" in state "B".
		gAutoComplete.addListener(proposal -> {
			String[] cidadeEstado = proposal.getContent().split(" - ");
			municipio = new MunicipioService().getByCidadeEstado(cidadeEstado[0], cidadeEstado[1]);
		});

		return area;
	}

	@Override
	protected void okPressed() {
		// Client, municipality and birthday flag are optional; only a missing type keeps the
		// dialog open, with the message passed to setErrorMessage.
		if (tipoCadastro == null) {
			setErrorMessage("Informe o tipo");
			return;
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 281);
	}

	@Override
	public String getTitleDialog() {
		return "Ficha de clientes";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public String getTipoCadastro() {
		return tipoCadastro;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	public boolean isAniversariantes() {
		return aniversariantes;
	}

	public void setAniversariantes(boolean aniversariantes) {
		this.aniversariantes = aniversariantes;
	}
}
