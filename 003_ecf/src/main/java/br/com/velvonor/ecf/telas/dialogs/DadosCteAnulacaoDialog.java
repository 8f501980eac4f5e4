/*
 * Collects the access key of the CT-e being annulled and the date of the taker's declaration,
 * writing both straight into the Cte passed to the constructor. JFace data binding links each text
 * field to a Cte property, so every edit updates the Cte and okPressed only needs to inspect the
 * Cte. The Selecionar button lets the user pick a CT-e instead; it copies that CT-e's key into the
 * Cte and rebinds so the field shows the key. OK stays blocked until both values are set.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class DadosCteAnulacaoDialog extends VelvonorDialog {

	/**
	 * Replaced on each initDataBinding call; holds the bindings between the two text fields and
	 * the Cte.
	 */
	protected DataBindingContext bindingContext;

	/**
	 * Edited in place through the bindings, so the caller reads the results from this same object.
	 */
	private Cte cte;
	private Text txtChaveAcessoCteParaAnulacao;
	private Text txtDataEmissaoDeclaracaoTomadorAnul;

	public DadosCteAnulacaoDialog(Cte cte) {
		this.cte = cte;
	}

	/**
	 * Adiciona os fields do formulário
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeMain = (Composite) super.createDialogArea(parent);
		// Four columns. The key row is label (1) + text (2) + button (1), and the date row is
		// label (2) + date control (1) + empty filler label (1).
		compositeMain.setLayout(new GridLayout(4, false));

		Label lblChaveAcessoCteParaAnulacao = new Label(compositeMain, SWT.NONE);
		lblChaveAcessoCteParaAnulacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveAcessoCteParaAnulacao.setText("Chave de acesso do CT-e a ser anulado");

		txtChaveAcessoCteParaAnulacao = new Text(compositeMain, SWT.BORDER);
		GridData gdTxtChaveAcessoCteParaAnulacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtChaveAcessoCteParaAnulacao.widthHint = 246;
		txtChaveAcessoCteParaAnulacao.setMessage("Chave de acesso do CT-e original a ser anulado e substituído");
		txtChaveAcessoCteParaAnulacao.setLayoutData(gdTxtChaveAcessoCteParaAnulacao);

		Button btnSelecionar = new Button(compositeMain, SWT.NONE);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// When no CT-e comes back, the key is left as it was. Either way the bindings are
				// rebuilt, and each new binding copies the Cte's values into the fields, which is
				// how a picked key appears in the text box.
				Cte cteSelectionDialog = DialogHelper.openCTESelectionDialog();
				if (cteSelectionDialog != null) {
					cte.setChaveAcessoAnulado(cteSelectionDialog.getChaveAcesso());
				}
				initDataBinding();
			}
		});
		btnSelecionar.setText("Selecionar");

		Label lblDataEmissaoDeclaracaoCteAnulado = new Label(compositeMain, SWT.NONE);
		lblDataEmissaoDeclaracaoCteAnulado.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblDataEmissaoDeclaracaoCteAnulado
				.setText("Data de emissão da declaração do tomador não contribuinte do ICMS");

		DateChooserComboAdapter dateChooserDataEmissaoDeclaracaoTomadorAnul = new DateChooserComboAdapter(compositeMain);
		// The adapter's Text control is the widget that gets laid out and bound; its starting
		// value is the Cte's current declaration date.
		txtDataEmissaoDeclaracaoTomadorAnul = dateChooserDataEmissaoDeclaracaoTomadorAnul.getControl();
		GridData gdTxtDataEmissaoDeclaracaoTomadorAnul = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataEmissaoDeclaracaoTomadorAnul.widthHint = 78;
		txtDataEmissaoDeclaracaoTomadorAnul.setLayoutData(gdTxtDataEmissaoDeclaracaoTomadorAnul);
		dateChooserDataEmissaoDeclaracaoTomadorAnul.setValue(cte.getDataDeclaracaoTomador());
		// Empty label filling the fourth column so the date row is complete.
		new Label(compositeMain, SWT.NONE);

		// Bound only after both fields exist, because initDataBinding observes them.
		initDataBinding();

		return compositeMain;
	}

	@Override
	protected void okPressed() {
		// Both values must be non-null. Otherwise an error is shown and the dialog stays open,
		// because super.okPressed is skipped.
		if (cte.getChaveAcessoAnulado() == null || cte.getDataDeclaracaoTomador() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe a chave de acesso e a data de emissão");
			return;
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(650, 270);
	}

	@Override
	public String getTitleDialog() {
		return "CT-e Anulação";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o CT-e de anulação";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("nfe/nfeCancelar32.png");
	}

	protected DataBindingContext initDataBinding() {
		// A new context on every call. When each binding is created, it first pushes the model
		// values into the widgets.
		bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtDataEmissaoDeclaracaoTomadorAnulObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataEmissaoDeclaracaoTomadorAnul);

		IObservableValue<Object> dataDeclaracaoTomadorviewModelgetCteObserveValue = PojoProperties.value("dataDeclaracaoTomador").observe(cte);

		// The date text is converted to a date on its way to the Cte and formatted back on its way
		// to the widget, using DataBindHelper's strategies.
		bindingContext.bindValue(observeTextTxtDataEmissaoDeclaracaoTomadorAnulObserveWidget,
				dataDeclaracaoTomadorviewModelgetCteObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtChaveAcessoCteParaAnulacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveAcessoCteParaAnulacao);

		IObservableValue<Object> chaveAcessoAnuladoviewModelgetCteObserveValue = PojoProperties.value("chaveAcessoAnulado").observe(cte);

		// Null strategies mean default update behaviour, so the key string is copied unchanged in
		// both directions.
		bindingContext.bindValue(observeTextTxtChaveAcessoCteParaAnulacaoObserveWidget,
				chaveAcessoAnuladoviewModelgetCteObserveValue, null, null);
		return bindingContext;
	}

}
