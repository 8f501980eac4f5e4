/*
 * Shows an SWT dialog for one "other document" of a CT-e and binds each widget to an
 * OutroDocumento bean through JFace data binding, so edits reach the bean as the user types.
 * createDialogArea builds the widgets and only then calls initDataBindings, which needs them to
 * exist. On OK the bean is checked in a fixed order, and the first failing check shows an error
 * and keeps the dialog open. When every check passes, the document is added to the CT-e held by
 * the shared view model, unless it is already there, and the dialog closes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoDocumentoOriginarioCteEnum;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OutroDocumentoCteDialog extends VelvonorDialog {
	/**
	 * Created by initDataBindings, so it stays null until createDialogArea has run.
	 */
	DataBindingContext bindingContext;

	private ConhecimentoTransporteViewModel viewModel = new ConhecimentoTransporteViewModel();
	private OutroDocumento outroDoc;
	private Text txtNum;
	private DateChooserComboAdapter txtDtEmissao;
	private DateChooserComboAdapter txtDataPrevEntrega;
	private Text txtDescricao;
	private Text txtValor;
	private ComboViewer cvTipoDoc;

	/**
	 * Edit mode: the widgets are bound to the given instance itself, so edits are written into
	 * that object rather than into a copy.
	 */
	public OutroDocumentoCteDialog(OutroDocumento outroDoc,
			ConhecimentoTransporteViewModel serviceCte) {
		this.outroDoc = outroDoc;
		this.viewModel = serviceCte;
	}

	public OutroDocumentoCteDialog(ConhecimentoTransporteViewModel serviceCte) {
		// Add mode: starts from an empty bean, which okPressed later adds to the CT-e list.
		this.outroDoc = new OutroDocumento();
		this.viewModel = serviceCte;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		// Four columns hold label and field pairs: type and description span three columns after
		// their label, while number and value share one row with one column each.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipoDoc = new Label(container, SWT.NONE);
		lblTipoDoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDoc.setText("Tipo Doc");

		cvTipoDoc = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoDoc.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoDoc.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoDocumentoOriginarioCteEnum tipoDoc = ((TipoDocumentoOriginarioCteEnum) element);
				return tipoDoc.getDescricao();
			}
		});
		// An interstate CT-e gets only the subset returned by getTipoDocumentosInterestadual; any
		// other CT-e is offered every enum constant.
		cvTipoDoc.setInput(viewModel.isCteInterestadual() ? TipoDocumentoOriginarioCteEnum.getTipoDocumentosInterestadual()
				: TipoDocumentoOriginarioCteEnum.values());

		Combo comboTipoDoc = cvTipoDoc.getCombo();
		GridData gdComboTipoDoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdComboTipoDoc.widthHint = 130;
		comboTipoDoc.setLayoutData(gdComboTipoDoc);

		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");

		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		txtDescricao.setMessage("Ex: Chave de acesso da NFC-e");

		Label lblNum = new Label(container, SWT.NONE);
		lblNum.setAlignment(SWT.RIGHT);
		GridData gdlblNum = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdlblNum.widthHint = 64;
		lblNum.setLayoutData(gdlblNum);
		lblNum.setText("Número");

		txtNum = new Text(container, SWT.BORDER);
		GridData gdTxtNum = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNum.widthHint = 113;
		txtNum.setLayoutData(gdTxtNum);

		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setAlignment(SWT.RIGHT);
		GridData gdlblValor = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdlblValor.widthHint = 50;
		lblValor.setLayoutData(gdlblValor);
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(container);
		GridData gdTxtValor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValor.widthHint = 80;
		txtValor.setLayoutData(gdTxtValor);

		// A nested four-column composite spans the whole row, so the two date pickers get column
		// widths of their own instead of following the columns above.
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));

		Label lblDtEmissao = new Label(composite, SWT.NONE);
		lblDtEmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDtEmissao.setText("Data emissão");

		txtDtEmissao = new DateChooserComboAdapter(composite, SWT.BORDER);
		GridData gdTxtDtEmissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDtEmissao.widthHint = 100;
		txtDtEmissao.setLayoutData(gdTxtDtEmissao);

		Label lblDataPrevistaEntrega = new Label(composite, SWT.NONE);
		lblDataPrevistaEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataPrevistaEntrega.setText("Data prevista de entrega");

		txtDataPrevEntrega = new DateChooserComboAdapter(composite, SWT.BORDER);
		GridData gdTxtDataPrevEntrega = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDataPrevEntrega.widthHint = 100;
		txtDataPrevEntrega.setLayoutData(gdTxtDataPrevEntrega);

		// Must run after every bound widget has been created, since each binding observes a widget
		// field.
		initDataBindings();

		return area;
	}

	@Override
	protected void okPressed() {

		// The type is the only required field. When it is present, its code is copied into
		// tipoDocumento here, so that field is refreshed only when OK is pressed.
		if (outroDoc.getTipoDocumentoOrigem() == null) {
			this.setErrorMessage("Informe o tipo de documento");
			return;
		} else {
			outroDoc.setTipoDocumento(outroDoc.getTipoDocumentoOrigem().getCodigo());
		}

		// A null number is accepted; only zero or a negative value is rejected.
		if (outroDoc.getNumero() != null && outroDoc.getNumero() <= 0) {
			this.setErrorMessage("Informe um número válido");
			return;
		}

		// Compared with the current instant: a date later than now is rejected, and a null date
		// passes.
		if (outroDoc.getDataEmissao() != null && outroDoc.getDataEmissao().after(new Date())) {
			this.setErrorMessage("A data de emissão não pode ser posterior a data atual");
			return;
		}

		// compareTo returns -1, 0 or 1, so "< 1" rejects zero and negatives. For example, 0.00
		// gives 0 and is rejected, while 0.01 gives 1 and passes. A null value is allowed.
		if (outroDoc.getValor() != null && outroDoc.getValor().compareTo(BigDecimal.ZERO) < 1) {
			this.setErrorMessage("Informe um valor válido");
			return;
		}

		// A description is required only for the OUTROS type; isBlank treats null, empty and
		// whitespace-only text as missing.
		if (outroDoc.getTipoDocumentoOrigem().equals(TipoDocumentoOriginarioCteEnum.OUTROS)
				&& StringUtils.isBlank(outroDoc.getDescricaoOutros())) {
			this.setErrorMessage("Informe uma descrição");
			return;
		}

		this.getOutroDoc();

		// A null or empty list is replaced with a new ArrayList before the add below.
		if (this.viewModel.getCte().getOutrosDocumentos() == null
				|| this.viewModel.getCte().getOutrosDocumentos().isEmpty()) {
			this.viewModel.getCte().setOutrosDocumentos(new ArrayList<OutroDocumento>());
		}

		// contains relies on OutroDocumento.equals, so a document already in the list, such as the
		// same instance opened again for editing, is not added a second time.
		if (!this.viewModel.getCte().getOutrosDocumentos().contains(this.outroDoc)) {
			this.viewModel.getCte().getOutrosDocumentos().add(this.outroDoc);
		}

		// Reached only after every check has passed and the list has been updated; every earlier
		// return keeps the dialog open.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(460, 300);
	}

	public OutroDocumento getOutroDoc() {
		return this.outroDoc;
	}

	public void setOutroDoc(OutroDocumento outroDoc) {
		this.outroDoc = outroDoc;
	}

	/**
	 * Each block pairs a widget observable with a bean property looked up by its string name, so
	 * renaming a property on OutroDocumento requires changing the matching string here. Passing
	 * null strategies uses the context defaults in both directions.
	 */
	protected DataBindingContext initDataBindings() {
		this.bindingContext = new DataBindingContext();
		// The combo's selected enum constant is written straight into tipoDocumentoOrigem, which
		// is what okPressed checks first.
		IObservableValue<?> observeTextComboTipoDocObserveWidget = ViewerProperties.singleSelection()
				.observe(cvTipoDoc);
		IObservableValue<?> tipoDocumentoOutroDocObserveValue = PojoProperties.value("tipoDocumentoOrigem")
				.observe(outroDoc);
		bindingContext.bindValue(observeTextComboTipoDocObserveWidget, tipoDocumentoOutroDocObserveValue,
				null, null);
		// The date pickers are not standard SWT widgets, so a custom observable wraps each one to
		// expose its date.
		IObservableValue<?> observeTextTxtDtEmissaoObserveWidget = new DateChooserComboAdapterObservableValue(txtDtEmissao);
		IObservableValue<?> dataEmissaoOutroDocObserveValue = PojoProperties.value("dataEmissao")
				.observe(outroDoc);
		bindingContext.bindValue(observeTextTxtDtEmissaoObserveWidget, dataEmissaoOutroDocObserveValue,
				null, null);
		IObservableValue<?> observeTextTxtDtEntregaObserveWidget = new DateChooserComboAdapterObservableValue(txtDataPrevEntrega);
		IObservableValue<?> dataEntregaOutroDocObserveValue = PojoProperties.value("dataPrevistaEntrega")
				.observe(outroDoc);
		bindingContext.bindValue(observeTextTxtDtEntregaObserveWidget,
				dataEntregaOutroDocObserveValue, null, null);
		// SWT.Modify makes the bean update on every keystroke rather than when focus is lost.
		IObservableValue<?> observeTextTxtNumObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNum);
		IObservableValue<?> numeroOutroDocObserveValue = PojoProperties.value("numero").observe(outroDoc);
		bindingContext.bindValue(observeTextTxtNumObserveWidget, numeroOutroDocObserveValue, null, null);
		IObservableValue<?> observeTextMftValorObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValor);
		IObservableValue<?> valorOutroDocObserveValue = PojoProperties.value("valor").observe(outroDoc);
		bindingContext.bindValue(observeTextMftValorObserveWidget, valorOutroDocObserveValue, null,
				null);
		IObservableValue<?> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDescricao);
		IObservableValue<?> descricaoOutrosOutroDocObserveValue = PojoProperties.value("descricaoOutros")
				.observe(outroDoc);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoOutrosOutroDocObserveValue, null,
				null);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar outro documento do CT-e";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o tipo do documento e a descrição. No caso de NFC-e informar a chave de acesso.";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("nfe/nfe32.png");
	}
}
