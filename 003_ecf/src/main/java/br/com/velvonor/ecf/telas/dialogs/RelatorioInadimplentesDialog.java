/*
 * Builds a report filter form with a start and end date, a choice between a summary and a detailed
 * layout, and a customer picked from every ClienteFornecedor the service returns. The widgets hold
 * these values only while the form is on screen. okPressed copies the layout choice and both dates
 * into plain fields. selecionarCliente fills the customer fields as soon as a pick is confirmed.
 * Callers open the dialog and then read the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class RelatorioInadimplentesDialog extends VelvonorDialog {
	private Text txtUsuario;
	private Button btnResumido;
	private Button btnDetalhado;
	/**
	 * Stays 0 until a customer is confirmed in selecionarCliente; cancelling the picker keeps
	 * whatever value was there before.
	 */
	private long clienteId;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Assigned from the radios in okPressed; until then it holds the Java default false, even
	 * though the summary radio starts selected.
	 */
	private boolean isResumido;
	/**
	 * Both dates stay null until okPressed copies them from the date widgets.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private ClienteFornecedor cliente;
	private ClienteFornecedorService serviceCli = new ClienteFornecedorService();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Five columns: label, start date, label, end date, and an empty label that fills the last
		// cell of the row.
		area.setLayout(new GridLayout(5, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		setTituloSection("Período");

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gd_dtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 93;
		dtInicial.setLayoutData(gd_dtInicial);

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gd_dtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 87;
		dtFinal.setLayoutData(gd_dtFinal);

		new Label(area, SWT.NONE);

		Section sctnCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		// Spans all five columns of the area grid, so the filter sits alone on its own row.
		GridData gd_sctnCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_sctnCliente.widthHint = 319;
		sctnCliente.setLayoutData(gd_sctnCliente);
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Filtro");

		Composite composite_1 = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(composite_1);
		sctnCliente.setClient(composite_1);
		// Four columns: each radio spans two on the first row, then the label, the two-column text
		// field and the search button fill the second.
		composite_1.setLayout(new GridLayout(4, false));

		btnResumido = new Button(composite_1, SWT.RADIO);
		btnResumido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also fire on deselection, so the selection state is checked
				// before the Cliente field is disabled.
				if (btnResumido.getSelection()) {
					txtUsuario.setEnabled(false);
				}
			}
		});
		btnResumido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Summary is the default choice, which is why the Cliente field below starts disabled.
		btnResumido.setSelection(true);
		formToolkit.adapt(btnResumido, true, true);
		btnResumido.setText("Relatório Resumido");

		btnDetalhado = new Button(composite_1, SWT.RADIO);
		btnDetalhado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDetalhado.getSelection()) {
					txtUsuario.setEnabled(true);
				}
			}
		});
		btnDetalhado.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnDetalhado, true, true);
		btnDetalhado.setText("Relatório Detalhado");

		Label lblsuario = new Label(composite_1, SWT.NONE);
		lblsuario.setText("Cliente");

		txtUsuario = new Text(composite_1, SWT.BORDER);
		txtUsuario.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// The last call runs on every verify event regardless of the radio, so any change
				// to the text leaves the field disabled, including the setText in
				// selecionarCliente.
				if (btnDetalhado.getSelection()) {
					txtUsuario.setEnabled(true);
				}
				txtUsuario.setEnabled(false);
			}
		});
		txtUsuario.setEnabled(false);
		txtUsuario.setEditable(true);
		GridData gd_txtUsuario = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtUsuario.widthHint = 201;
		txtUsuario.setLayoutData(gd_txtUsuario);

		Button btnPesquisar = new Button(composite_1, SWT.NONE);
		btnPesquisar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarCliente();
			}
		});
		btnPesquisar.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));

		return area;
	}

	/**
	 * Opens a single-choice list of every ClienteFornecedor from serviceCli.findAll(), labelled by
	 * nome. On OK, the first selected element becomes cliente, its name goes into the text field
	 * and its id into clienteId; on cancel nothing changes.
	 */
	protected void selecionarCliente() {
		List<ClienteFornecedor> list = serviceCli.findAll();
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ClienteFornecedor) element).getNome();
			}
		});
		elsd.setElements(list.toArray());
		elsd.setTitle("Selecione o usuário");

		if (elsd.open() == Window.OK) {
			cliente = (ClienteFornecedor) elsd.getFirstResult();
			txtUsuario.setText(cliente.getNome());
			clienteId = cliente.getId();
		}
	}

	@Override
	protected void okPressed() {
		// The detailed radio decides the flag: selected gives false, anything else gives true.
		if (btnDetalhado.getSelection())
			isResumido = false;
		else
			isResumido = true;

		// The dates and the flag are copied before the superclass handles OK, so the getters
		// return plain field values afterwards.
		setarData();
		super.okPressed();
	}

	/**
	 * Copies both date widget values into fields; it is called from okPressed.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public boolean isResumido() {
		return isResumido;
	}

	public void setResumido(boolean isResumido) {
		this.isResumido = isResumido;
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

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public long getClienteId() {
		return clienteId;
	}

	public void setClienteId(long clienteId) {
		this.clienteId = clienteId;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: width 359, height 298.
		return new Point(359, 298);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório inadimplentes";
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
