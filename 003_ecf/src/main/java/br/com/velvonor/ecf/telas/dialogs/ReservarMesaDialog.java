/*
 * Shows a dialog for reserving a table. It fills read-only number and description fields and
 * editable client, phone, time and notes fields from the given Mesa. On OK it validates the input,
 * writes it back into that same Mesa, marks it reserved and saves it through MesaService.
 * createDialogArea builds every widget before calling settarDadosReserva, because loading the data
 * needs all the fields to exist. The two client buttons change the Mesa's clienteReserva directly,
 * and callers read the edited object back through getMesa.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class ReservarMesaDialog extends VelvonorDialog {
	private Text txtNomeCliente;
	private Text txtTelefone;
	private Text txtDescricaoMesa;
	private Text txtObservacao;

	/**
	 * Edited in place. The client buttons write clienteReserva to it as soon as they are clicked,
	 * before OK is pressed.
	 */
	private Mesa mesa;
	private Text txtNumeroMesa;
	private Text txtHorario;
	private VelvonorFormattedDateText formattedDateText;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnCliente;
	private Composite compositeCliente;
	private Section sctnObservao;
	private Composite compositeObs;
	private Button btnSelecionarCliente;
	private Button btnLimparCliente;
	
	public ReservarMesaDialog(Mesa mesa) {
		this.mesa = mesa;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns: number label, number, description label, description. Both sections span
		// all four columns.
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		setTituloSection("Mesa");

		Label lblN = new Label(area, SWT.NONE);
		lblN.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblN.setText("Nº");

		txtNumeroMesa = new Text(area, SWT.BORDER);
		txtNumeroMesa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtNumeroMesa.setEnabled(false);
		GridData gd_txtNumeroMesa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNumeroMesa.widthHint = 39;
		txtNumeroMesa.setLayoutData(gd_txtNumeroMesa);

		Label lblDescrio = new Label(area, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");

		txtDescricaoMesa = new Text(area, SWT.BORDER);
		txtDescricaoMesa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtDescricaoMesa.setEnabled(false);
		txtDescricaoMesa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		sctnCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");
		
		compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Six columns. The first row is the name label, the name field spanning three cells and
		// two buttons. The second row is the phone label and field, the time label and field, and
		// two empty labels.
		compositeCliente.setLayout(new GridLayout(6, false));

		Label lblNome = new Label(compositeCliente, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");

		txtNomeCliente = new Text(compositeCliente, SWT.BORDER);
		txtNomeCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		btnSelecionarCliente = new Button(compositeCliente, SWT.NONE);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor clifor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();				
				// A null result means the selection dialog closed without a choice, so the Mesa
				// and the field stay unchanged.
				if (clifor == null) return;
				
				mesa.setClienteReserva(clifor);
				txtNomeCliente.setText(clifor.getNome());
				// Locking the field keeps the shown name equal to the selected client's name.
				// settarDadosReserva applies the same rule when the dialog opens.
				txtNomeCliente.setEnabled(false);
			}
		});
		btnSelecionarCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCliente, true, true);
		
		btnLimparCliente = new Button(compositeCliente, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing unlinks the registered client and lets the name be typed by hand again.
				mesa.setClienteReserva(null);
				txtNomeCliente.setText("");
				txtNomeCliente.setEnabled(true);
			}
		});
		btnLimparCliente.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		formToolkit.adapt(btnLimparCliente, true, true);

		Label lblTelefone = new Label(compositeCliente, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");

		txtTelefone = new Text(compositeCliente, SWT.BORDER);
		GridData gd_txtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTelefone.widthHint = 89;
		txtTelefone.setLayoutData(gd_txtTelefone);
		
		Label lblHorrio = new Label(compositeCliente, SWT.NONE);
		lblHorrio.setText("Horário");

		formattedDateText = new VelvonorFormattedDateText(compositeCliente, SWT.BORDER, 
				VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT);
		// The formatter wraps a plain Text, so layout and reads go through the returned control.
		txtHorario = formattedDateText.getControl();
		GridData gd_txtHorario = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtHorario.widthHint = 33;
		txtHorario.setLayoutData(gd_txtHorario);
		// These two empty labels fill the last two cells of the second row so the six-column grid
		// stays aligned.
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		
		sctnObservao = formToolkit.createSection(area, Section.TITLE_BAR | Section.TWISTIE);
		sctnObservao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnObservao);
		sctnObservao.setText("Observação");
		// TWISTIE makes the notes section collapsible. It starts open.
		sctnObservao.setExpanded(true);
		
		compositeObs = formToolkit.createComposite(sctnObservao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObs);
		sctnObservao.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));

		txtObservacao = new Text(compositeObs, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_txtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtObservacao.heightHint = 60;
		txtObservacao.setLayoutData(gd_txtObservacao);

		settarDadosReserva();		
		return area;
	}
	
	private void settarDadosReserva() {
		// The table number must be non-null, or toString throws.
		txtNumeroMesa.setText(mesa.getNumero().toString());
		
		// For example, description "Mesa 5" with location "Varanda" shows "Mesa 5 - Varanda". A
		// null or empty location shows only the description.
		if (mesa.getLocalizacao() != null && !mesa.getLocalizacao().isEmpty()) {
			txtDescricaoMesa.setText(mesa.getDescricao() + " - " + mesa.getLocalizacao());
		} else {
			txtDescricaoMesa.setText(mesa.getDescricao());
		}
		
		// These checks are needed because SWT's Text.setText throws on null. Absent values leave
		// the fields empty.
		if (mesa.getNomeReserva() != null) {
			txtNomeCliente.setText(mesa.getNomeReserva());
		}
		
		if (mesa.getTelefoneReserva() != null) {
			txtTelefone.setText(mesa.getTelefoneReserva());
		}
		
		if (mesa.getHoraReserva() != null) {
			txtHorario.setText(mesa.getHoraReserva());
		}
		
		txtObservacao.setText(mesa.getObservacaoReserva() != null ? mesa.getObservacaoReserva() : "");
		// The name is editable only when no registered client is linked to the table.
		txtNomeCliente.setEnabled(mesa.getClienteReserva() == null);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Returning before super.buttonPressed keeps the dialog open with the error shown.
			if (txtNomeCliente.getText().isEmpty()) {
				setErrorMessage("Informe o nome do solicitante da reserva");
				return;
			}
			
			// Colons are stripped before the check, so a time field holding only its separator,
			// such as ":", counts as empty.
			if (txtHorario.getText().replace(":", "").trim().isEmpty()) {
				setErrorMessage("Informe a hora da reserva!");
				return;
			}
			
			// Blank notes or phone leave the Mesa's earlier value in place instead of clearing it.
			if (StringUtils.isNotBlank(txtObservacao.getText())) {
				mesa.setObservacaoReserva(txtObservacao.getText());
			}
			
			if (StringUtils.isNotBlank(txtTelefone.getText())) {
				mesa.setTelefoneReserva(txtTelefone.getText());
			}
			
			// Name and time always overwrite the stored values, since both were required above.
			mesa.setNomeReserva(txtNomeCliente.getText());			
			mesa.setHoraReserva(txtHorario.getText());
			mesa.setReservada(true);
			
			// The save runs before super.buttonPressed closes the dialog, so the reservation is
			// saved before the dialog closes.
			new MesaService().salvar(mesa);
		}
		
		// Cancel and other buttons come straight here. OK reaches this line only after it passes
		// validation and is saved.
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected Point getInitialSize() {
		// The dialog opens at a fixed 500 by 390 pixels.
		return new Point(500, 390);
	}

	/**
	 * Returns the instance given to the constructor. After OK it carries the reservation data.
	 */
	public Mesa getMesa() {
		return mesa;
	}

	@Override
	public String getTitleDialog() {
		return "Reserva de Mesa";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o cliente e a mesa para que seja feita a reserva";
	}

	@Override
	public Image getImageDialog() {
		// The header icon is loaded from the same plugin assets folder as the button images.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clock32.png");
	}
}
