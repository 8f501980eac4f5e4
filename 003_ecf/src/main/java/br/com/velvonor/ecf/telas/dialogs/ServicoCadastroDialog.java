/*
 * Registration dialog for one service record. It lays out code, warranty, description, value and
 * two read-only NFS-e combos in a seven-column SWT grid, and binds the three text fields to the
 * view model's Servico through JFace data binding. The combo lists and the bindings are set up in
 * a deferred UI task, not while the area is built. Combo selections write NFS-e codes straight
 * onto the Servico rather than through bindings. Toggling warranty resets those fields and
 * rebuilds the bindings, and saving closes the dialog only when the view model reports an OK
 * status.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.SubServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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

public class ServicoCadastroDialog extends VelvonorCadastroDialog {

	public final static String ID = "br.com.velvonor.ecf.servicoEditor";

	/**
	 * Every binding path starts at this view model ("servico.codigoServico" and so on), so the
	 * Servico it holds is the record being edited and later saved.
	 */
	private ServicoViewModel viewModel = new ServicoViewModel();
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	private ComboViewer cvServico;
	private Combo comboServicoNfse;
	private ComboViewer cvSubServico;
	private Combo cSubServicoombo;
	/**
	 * Reassigned by initDataBinding on each call; atualizaBind disposes the previous context
	 * before a new one is created.
	 */
	private DataBindingContext bindingContext;
	private Button btnGarantia;
	/**
	 * Read once from preferences and shared by MoneyTextField and both value converters, so the
	 * widget and the binding use the same decimal count.
	 */
	private Integer casasAposVirgulaValorUnitario = Integer.valueOf(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());

	public ServicoCadastroDialog() {
		// Starts from an empty Servico so createDialogArea can stamp the next code onto it before
		// any binding exists.
		viewModel.setServico(new Servico());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Each row's horizontal spans add up to seven. The first row is label 1 + code 1 +
		// checkbox 2 + three empty labels = 7, and the second is label 1 + description 2 + label 1
		// + value 3 = 7.
		container.setLayout(new GridLayout(7, false));

		Label lblServico = new Label(container, SWT.NONE);
		lblServico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblServico.setText("Código");

		txtCodigo = new NumberTextField(container, SWT.BORDER);

		final GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 96;
		txtCodigo.setLayoutData(gdTxtCodigo);
		// The code is set on the model before binding, so it reaches txtCodigo only when the
		// binding first copies model to widget.
		viewModel.getServico().setCodigoServico(viewModel.retornaProximoCodigo());

		btnGarantia = new Button(container, SWT.CHECK);
		btnGarantia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnGarantia.setText("Garantia");
		btnGarantia.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Ticking warranty zeroes the value and clears both NFS-e codes and the combo
				// selections. Rebuilding the bindings then shows the zero in txtValor and adds the
				// enable bindings tied to notGarantia.
				viewModel.getServico().setGarantia(btnGarantia.getSelection());
				viewModel.getServico().setValor(BigDecimal.ZERO);
				viewModel.getServico().setCodigoServicoNfse(null);
				viewModel.getServico().setCodigoSubServicoNfse(null);
				comboServicoNfse.deselectAll();
				cSubServicoombo.deselectAll();
				atualizaBind();
			}
		});
		btnGarantia.setText("Garantia");
		// Empty labels fill the remaining three columns of the first row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");

		txtDescricao = new Text(container, SWT.BORDER);
		final GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtDescricao.widthHint = 241;
		txtDescricao.setLayoutData(gdTxtDescricao);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(container, SWT.BORDER, casasAposVirgulaValorUnitario);

		final GridData gdTxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtValor.widthHint = 94;
		txtValor.setLayoutData(gdTxtValor);

		Label lblServioNfse = new Label(container, SWT.NONE);
		lblServioNfse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblServioNfse.setText("Serviço NFS-e");

		// READ_ONLY restricts the choice to the objects given through setInput.
		cvServico = new ComboViewer(container, SWT.READ_ONLY);
		comboServicoNfse = cvServico.getCombo();

		final GridData gdComboServicoNfse = new GridData(SWT.LEFT, SWT.CENTER, true, false, 6, 1);
		gdComboServicoNfse.widthHint = 402;
		comboServicoNfse.setLayoutData(gdComboServicoNfse);
		comboServicoNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final ServicoNfse servicoNFSe = (ServicoNfse) SelectionHelper.getObject(cvServico.getSelection());
				if (servicoNFSe != null) {
					// Picking a service reloads the sub-service list for that service. The
					// sub-service code already stored on the Servico is cleared here.
					cvSubServico.setInput(new SubServicoNFSeService().findSubServicoByServico(servicoNFSe));
					viewModel.getServico().setCodigoSubServicoNfse(null);
					// The code goes directly onto the Servico, since the combos have no data
					// binding. The sub-service code is cleared first, so a stale sub-service from
					// another service is not kept.
					viewModel.getServico().setCodigoServicoNfse(servicoNFSe.getCodigoServico());
				}
			}
		});

		// ArrayContentProvider expects the list passed to setInput. The label provider casts every
		// element to ServicoNfse.
		cvServico.setContentProvider(ArrayContentProvider.getInstance());
		cvServico.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ServicoNfse)element).getCodigoDescricaoServico();
			}
		});

		Label lblSubServioNfse = new Label(container, SWT.NONE);
		lblSubServioNfse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSubServioNfse.setText("Sub serviço NFS-e");

		cvSubServico = new ComboViewer(container, SWT.READ_ONLY);
		cSubServicoombo = cvSubServico.getCombo();
		cSubServicoombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		cSubServicoombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final SubServicoNfse servicoNFSe = (SubServicoNfse) SelectionHelper.getObject(cvSubServico.getSelection());
				if (servicoNFSe != null) {
					// A null selection is ignored, so the previously stored sub-service code
					// stays.
					viewModel.getServico().setCodigoSubServicoNfse(servicoNFSe.getCodigoSubServico());
				}
			}
		});

		cvSubServico.setContentProvider(ArrayContentProvider.getInstance());
		cvSubServico.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SubServicoNfse)element).getCodigoDescricaoServico();
			}
		});

		// Loads the NFS-e service lists and the bindings once the dialog is displayed
		Display.getDefault().asyncExec(() -> {
			// The runnable executes later on the UI thread, and by then the dialog may already be
			// closed; the disposed check avoids touching dead widgets.
			if (cvServico != null && !cvServico.getCombo().isDisposed()) {
				cvServico.setInput(new ServicoNFSeService().findAll());
				// The initial sub-service list follows the service code already stored on the
				// Servico, which must happen after the service list has been loaded.
				cvSubServico.setInput(new SubServicoNFSeService().findSubServicoByServico(new ServicoNFSeService()
				        .findServico(viewModel.getServico().getCodigoServicoNfse())));
				// Bindings are made only after the combos have input. The returned context is not
				// needed here because initDataBinding also stores it in the field.
				initDataBinding();
			}
		});
		setShowSalvar(true);
		return container;
	}
	
	private void atualizaBind() {
		// Without disposing, the old bindings would stay attached and each widget would be bound
		// twice to the same property.
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
		bindingEnable(bindingContext);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(530, 305);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Informe os dados do serviço que deseja cadastrar";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// PojoProperties does not listen for changes on the bean, so edits made directly on the
		// Servico reach the widgets only when the bindings are rebuilt.
		IObservableValue<Object> servicocodigoServicoServiceServicoObserveValue = PojoProperties.value("servico.codigoServico").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, servicocodigoServicoServiceServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> servicodescricaoServiceServicoObserveValue = PojoProperties.value("servico.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, servicodescricaoServiceServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicovalorServiceServicoObserveValue = PojoProperties.value("servico.valor").observe(viewModel);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, servicovalorServiceServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(casasAposVirgulaValorUnitario), DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		return bindingContext;
	}

	protected DataBindingContext bindingEnable(DataBindingContext bindingContext) {
		// One observable is shared by three enabled bindings: the NFS-e combos and the value field
		// are enabled while notGarantia is true. Being POJO-based, it is read when bound, not
		// tracked afterwards.
		IObservableValue<Object> servicogarantiaViewModelObserveValue = PojoProperties.value("notGarantia").observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboServicoNfse), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(cSubServicoombo), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValor), servicogarantiaViewModelObserveValue, null, null);
		return bindingContext;
	}

	@Override
	protected void excluirDesativarRegistro() {

	}

	@Override
	protected void salvarRegistro() {
		// When the status is not OK the dialog stays open with the user's input intact.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O serviço foi salvo com sucesso.");
			close();
		}
	}
}
