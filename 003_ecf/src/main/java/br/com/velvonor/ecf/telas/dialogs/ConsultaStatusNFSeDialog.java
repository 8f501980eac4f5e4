/*
 * Shows the status of one service invoice read-only, by binding widgets to properties of the
 * NotaFiscalServico passed to the constructor. createDialogArea lays out a five-column grid whose
 * first column holds blank spacer labels. It places disabled text fields for authentication,
 * invoice and RPS numbers, issue date, environment and status. It adds a button that opens the
 * invoice through NotaFiscalServicoViewModel, and a group for cancellation date and reason. After
 * all widgets exist, initDataBindings links each field to a property path on the invoice. The
 * cancellation fields are linked only when the RPS status is CANCELADO, and the button bar offers
 * only OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaFiscalServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

public class ConsultaStatusNFSeDialog extends VelvonorDialog {

	/**
	 * Static log4j logger, written to when opening the invoice view fails.
	 */
	private static Logger logger = Logger.getLogger(ConsultaStatusNFSeDialog.class);

	/**
	 * The invoice is stored for binding and for the view button. initDataBindings calls
	 * getStatusRps() on it, so it must be non-null and carry a status.
	 */
	public ConsultaStatusNFSeDialog(final NotaFiscalServico notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	private Text txtAutenticacao;
	private Text txtNFSe;
	private Text txtMotivo;
	private Text txtData;
	private Text txtAmbiente;
	private Text txtRPS;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDataCancelamento;
	private Text txtStatus;
	private NotaFiscalServico notaFiscal;

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The dialog title is set before the base dialog area is created.
		setTitle("Status da NFS-e");
		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite container = new Composite(area, SWT.NONE);
		// Five columns per row: a blank spacer label, then label/field pairs. For example, the
		// first row is spacer(1) + label(1) + field spanning 3 = 5, and the second is spacer +
		// label + field + label + field = 5.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(container, SWT.NONE);

		final Label lblChaveDeAcesso = new Label(container, SWT.NONE);
		lblChaveDeAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcesso.setText("Autenticação");

		txtAutenticacao = new Text(container, SWT.BORDER);
		// Disabled as well as non-editable, so the bound value can be neither typed over nor
		// focused.
		txtAutenticacao.setEnabled(false);
		txtAutenticacao.setEditable(false);
		txtAutenticacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		new Label(container, SWT.NONE);

		final Label lblCodigoStatus = new Label(container, SWT.NONE);
		lblCodigoStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoStatus.setText("NFS-e");

		txtNFSe = new Text(container, SWT.BORDER);
		txtNFSe.setEnabled(false);
		txtNFSe.setEditable(false);
		final GridData gdTxtNFSe = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Width hints of 129 and 117 pixels keep the NFS-e and RPS fields narrow enough to share
		// one row with their labels.
		gdTxtNFSe.widthHint = 129;
		txtNFSe.setLayoutData(gdTxtNFSe);

		final Label lblRps = new Label(container, SWT.NONE);
		lblRps.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRps.setText("RPS");

		txtRPS = new Text(container, SWT.BORDER);
		txtRPS.setEnabled(false);
		txtRPS.setEditable(false);
		final GridData gdTxtRPS = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtRPS.widthHint = 117;
		txtRPS.setLayoutData(gdTxtRPS);

		new Label(container, SWT.NONE);

		final Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data de Emissão");

		txtData = new Text(container, SWT.BORDER);
		txtData.setEnabled(false);
		txtData.setEditable(false);
		txtData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		final Label lblAmbiente = new Label(container, SWT.NONE);
		lblAmbiente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAmbiente.setText("Ambiente");

		txtAmbiente = new Text(container, SWT.BORDER);
		txtAmbiente.setEnabled(false);
		txtAmbiente.setEditable(false);
		txtAmbiente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(container, SWT.NONE);

		final Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// adapt gives these controls the form toolkit's look; the fields created without it keep
		// plain SWT styling.
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		txtStatus = new Text(container, SWT.BORDER);
		txtStatus.setEnabled(false);
		txtStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtStatus, true, true);

		final Button btnVisualizarNfse = new Button(container, SWT.NONE);
		// Each click builds a new view model and passes it the same invoice. Any exception is
		// logged and shown to the user through NotifierHelper, so it does not propagate out of the
		// SWT event handler.
		btnVisualizarNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				try {

					new NotaFiscalServicoViewModel().visualizarNFSe(notaFiscal);

				} catch (final Exception e2) {
					logger.error(e2);
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao visualizar a NFS-e", e2);
				}
			}
		});
		btnVisualizarNfse.setImage(ResourceManager.getPluginImage("nfse/visualizarNfse16.png"));
		// Spans all five columns and aligns right, so the button sits alone on its row at the
		// right edge.
		final GridData gdBtnVisualizarNfse = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1);
		gdBtnVisualizarNfse.widthHint = 157;
		btnVisualizarNfse.setLayoutData(gdBtnVisualizarNfse);
		formToolkit.adapt(btnVisualizarNfse, true, true);
		btnVisualizarNfse.setText("Visualizar NFS-e");

		new Label(container, SWT.NONE);

		// The group fills columns two to five after the spacer and has its own two-column grid for
		// label and field pairs.
		final Group grpDadosCancelamento = new Group(container, SWT.NONE);
		grpDadosCancelamento.setLayout(new GridLayout(2, false));
		grpDadosCancelamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(grpDadosCancelamento);
		grpDadosCancelamento.setText("Dados Cancelamento");
		formToolkit.adapt(grpDadosCancelamento, true, true);

		final Label lblDataCancelamento = new Label(grpDadosCancelamento, SWT.NONE);
		lblDataCancelamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCancelamento, true, true);
		lblDataCancelamento.setText("Data");

		txtDataCancelamento = new Text(grpDadosCancelamento, SWT.BORDER);
		txtDataCancelamento.setEnabled(false);
		txtDataCancelamento.setEditable(false);
		txtDataCancelamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDataCancelamento, true, true);

		final Label lblMotivo = new Label(grpDadosCancelamento, SWT.NONE);
		lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMotivo.setText("Motivo");

		txtMotivo = new Text(grpDadosCancelamento, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		txtMotivo.setEnabled(false);
		final GridData gdTxtMotivo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// A 70-pixel height hint gives the multi-line cancellation reason room for several lines.
		gdTxtMotivo.heightHint = 70;
		txtMotivo.setLayoutData(gdTxtMotivo);
		txtMotivo.setEditable(false);
		// Bindings are created last because each one observes a widget built above.
		initDataBindings();

		return area;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Replaces the default button bar with a single OK button, which is the default button; no
		// Cancel is offered.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(500, 450);
	}

	@Override
	public String getTitleDialog() {
		return "Status da Nota Fiscal de Serviço";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Each bindValue pairs a widget's text with a property of notaFiscal, read by reflection
	 * through PojoProperties. When each binding is created, the model value is copied into its
	 * widget. Null strategies give default conversion; the date bindings pass DataBindHelper
	 * strategies, the third argument for widget-to-model and the fourth for model-to-widget.
	 */
	protected DataBindingContext initDataBindings() {
		final DataBindingContext bindingContext = new DataBindingContext();
		final IObservableValue<String> observeTextTxtAutenticacaoObserveWidget = WidgetProperties.text(SWT.None).observe(txtAutenticacao);
		final IObservableValue<Object> nfsecdAutenticacaoResponseObserveValue = PojoProperties.value("codigoAutenticacao").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtAutenticacaoObserveWidget, nfsecdAutenticacaoResponseObserveValue, null, null);
		final IObservableValue<String> observeTextTxtNFSeObserveWidget = WidgetProperties.text(SWT.None).observe(txtNFSe);
		final IObservableValue<Object> nfsenrNfseResponseObserveValue = PojoProperties.value("numeroNfse").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtNFSeObserveWidget, nfsenrNfseResponseObserveValue, null, null);
		final IObservableValue<String> observeTextTxtRPSObserveWidget = WidgetProperties.text(SWT.None).observe(txtRPS);
		final IObservableValue<Object> nfsenrRpsResponseObserveValue = PojoProperties.value("numeroRps").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtRPSObserveWidget, nfsenrRpsResponseObserveValue, null, null);
		final IObservableValue<String> observeTextTxtDataObserveWidget = WidgetProperties.text(SWT.None).observe(txtData);
		final IObservableValue<Object> dataEmissaoNfseNotaFiscalObserveValue = PojoProperties.value("dataEmissaoNfse").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtDataObserveWidget, dataEmissaoNfseNotaFiscalObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());
		final IObservableValue<String> observeTextTxtStatusObserveWidget = WidgetProperties.text(SWT.None).observe(txtStatus);
		// Nested paths such as "statusRps.descricao" and "ambienteEmissao.descricao" show the
		// description of the related value rather than the value itself.
		final IObservableValue<Object> statusRpsdescricaoNotaFiscalObserveValue = PojoProperties.value("statusRps.descricao").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtStatusObserveWidget, statusRpsdescricaoNotaFiscalObserveValue, null, null);
		final IObservableValue<String> observeTextTxtAmbienteObserveWidget = WidgetProperties.text(SWT.None).observe(txtAmbiente);
		final IObservableValue<Object> ambienteEmissaodescricaoNotaFiscalObserveValue = PojoProperties.value("ambienteEmissao.descricao").observe(notaFiscal);
		bindingContext.bindValue(observeTextTxtAmbienteObserveWidget, ambienteEmissaodescricaoNotaFiscalObserveValue, null, null);
		// Cancellation data is only bound for cancelled RPS
		if(notaFiscal.getStatusRps().equals(StatusNFSeRpsEnum.CANCELADO)){
			// For any other status these two fields are never bound and stay empty, whatever
			// cancellation data the invoice holds.
			final IObservableValue<String> observeTextTxtDataCancelamentoObserveWidget = WidgetProperties.text(SWT.None).observe(txtDataCancelamento);
			final IObservableValue<Object> dtCancelamentoNfsegetCancelamentoObserveValue = PojoProperties.value("dataCancelamento").observe(notaFiscal);
			bindingContext.bindValue(observeTextTxtDataCancelamentoObserveWidget, dtCancelamentoNfsegetCancelamentoObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());
			final IObservableValue<String> observeTextTxtMotivoObserveWidget = WidgetProperties.text(SWT.None).observe(txtMotivo);
			final IObservableValue<Object> cancelamentodsCancelamentoNfseObserveValue = PojoProperties.value("motivoCancelamento").observe(notaFiscal);
			bindingContext.bindValue(observeTextTxtMotivoObserveWidget, cancelamentodsCancelamentoNfseObserveValue, null, null);
		}
		return bindingContext;
	}
}
