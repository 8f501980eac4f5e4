/*
 * Builds a form for a Situacao held by a SituacaoViewModel, either a new one from newSituacao() or
 * an existing one passed in for editing. The description text and the two combo viewers are tied
 * to the view model's situacao through JFace data binding, which is set up at the end of
 * createDialogArea. The eight colour radio buttons write the colour directly from their selection
 * listeners. On OK the situacao is validated and must have a file type; only then is it saved
 * through the view model and the dialog closed, and any failure leaves the dialog open with an
 * error shown.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SituacaoDialog extends VelvonorDialog {

	private DataBindingContext bindingContext;
	/**
	 * Both constructors give this view model its situacao before any widget is built, because
	 * createDialogArea reads its colour and the bindings read its properties.
	 */
	private SituacaoViewModel viewModel = new SituacaoViewModel();
	private Text text;
	/**
	 * Gives the file label, the file combo, the colour section and its buttons the forms look; it
	 * is created on the default display when the dialog object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Button btnAmarelo;
	private Button btnAzul;
	private Button btnBranco;
	private Button btnRoxo;
	private Button btnLaranja;
	private Button btnVermelho;
	private Button btnVerde;
	private Button btnPreto;
	private Label lblArquivo;
	private ComboViewer cvStatus;
	private ComboViewer cvTipoArquivo;
	
	/**
	 * Create configurar situação
	 */
	public SituacaoDialog() {
		super();
		// A fresh situacao from the view model gives the widgets and bindings an object to read
		// from and write into.
		viewModel.setSituacao(viewModel.newSituacao());
	}
	
	/**
	 * Create editar situação
	 * @param situacao
	 */
	public SituacaoDialog(Situacao situacao) {
		super();
		// In edit mode the view model receives the existing situacao, so the bindings start from
		// its current values instead of a blank one.
		viewModel.setSituacao(situacao);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		// Two columns, so each row is a right-aligned label followed by an input that grows
		// horizontally.
		container.setLayout(new GridLayout(2, false));
		
		Label lblSituao = new Label(container, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSituao.setText("Situação");
		
		text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblStatus = new Label(container, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblStatus.setText("Status");
		
		cvStatus = new ComboViewer(container, SWT.READ_ONLY);
		cvStatus.setContentProvider(ArrayContentProvider.getInstance());
		// The combo lists every Status constant in declaration order and shows each by
		// getDescricao; READ_ONLY means a value can only be picked, not typed.
		cvStatus.setInput(Status.values());
		cvStatus.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Status) element).getDescricao();
			}
		});
		Combo comboStatus = cvStatus.getCombo();
		comboStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblArquivo = new Label(container, SWT.NONE);
		lblArquivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblArquivo, true, true);
		lblArquivo.setText("Arquivo");
		
		cvTipoArquivo = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoArquivo.setContentProvider(ArrayContentProvider.getInstance());
		// Same pattern as the status combo, listing every TipoArquivoEnum constant by its
		// description; which one shows as selected comes from the binding.
		cvTipoArquivo.setInput(TipoArquivoEnum.values());
		cvTipoArquivo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoArquivoEnum) element).getDescricao();
			}
		});
		Combo comboTipoArquivo = cvTipoArquivo.getCombo();
		comboTipoArquivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(comboTipoArquivo);
		
		Section sctnCor = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
		// The colour section spans both columns and takes the remaining vertical space.
		sctnCor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnCor);
		sctnCor.setText("Cor");
		
		Composite composite = new Composite(sctnCor, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnCor.setClient(composite);
		// Four columns lay out the eight radio buttons as two rows of four; because they share
		// this parent, SWT keeps at most one of them selected.
		composite.setLayout(new GridLayout(4, false));
		
		btnAmarelo = new Button(composite, SWT.RADIO);
		btnAmarelo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The colour is not data-bound; each radio writes its own Cores constant onto the
				// situacao when it receives a selection event.
				viewModel.getSituacao().setCor(Cores.YELLOW);
			}
		});
		// Each button's initial state compares the situacao's current colour with its own
		// constant, so a situacao whose colour is Cores.BLUE starts with only Azul checked;
		// getCor() is dereferenced directly, so the situacao must carry a colour before the dialog
		// area is built.
		btnAmarelo.setSelection(viewModel.getSituacao().getCor().equals(Cores.YELLOW));
		btnAmarelo.setText("Amarelo");
		btnAmarelo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.YELLOW.getPath16()));
		formToolkit.adapt(btnAmarelo, true, true);
		
		btnPreto = new Button(composite, SWT.RADIO);
		btnPreto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.BLACK);
			}
		});
		btnPreto.setSelection(viewModel.getSituacao().getCor().equals(Cores.BLACK));
		btnPreto.setText("Preto");
		btnPreto.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.BLACK.getPath16()));
		formToolkit.adapt(btnPreto, true, true);
		
		btnAzul = new Button(composite, SWT.RADIO);
		btnAzul.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.BLUE);
			}
		});
		btnAzul.setSelection(viewModel.getSituacao().getCor().equals(Cores.BLUE));
		btnAzul.setText("Azul");
		btnAzul.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.BLUE.getPath16()));
		formToolkit.adapt(btnAzul, true, true);
		
		btnBranco = new Button(composite, SWT.RADIO);
		btnBranco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.WHITE);
			}
		});
		btnBranco.setSelection(viewModel.getSituacao().getCor().equals(Cores.WHITE));
		btnBranco.setText("Branco");
		btnBranco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.WHITE.getPath16()));
		formToolkit.adapt(btnBranco, true, true);
		
		btnLaranja = new Button(composite, SWT.RADIO);
		btnLaranja.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.ORANGE);
			}
		});
		btnLaranja.setSelection(viewModel.getSituacao().getCor().equals(Cores.ORANGE));
		btnLaranja.setText("Laranja");
		btnLaranja.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.ORANGE.getPath16()));
		formToolkit.adapt(btnLaranja, true, true);
		
		btnRoxo = new Button(composite, SWT.RADIO);
		btnRoxo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.PURPLE);
			}
		});
		btnRoxo.setSelection(viewModel.getSituacao().getCor().equals(Cores.PURPLE));
		btnRoxo.setText("Roxo");
		btnRoxo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.PURPLE.getPath16()));
		formToolkit.adapt(btnRoxo, true, true);
		
		btnVerde = new Button(composite, SWT.RADIO);
		btnVerde.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.GREEN);
			}
		});
		btnVerde.setSelection(viewModel.getSituacao().getCor().equals(Cores.GREEN));
		btnVerde.setText("Verde");
		btnVerde.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.GREEN.getPath16()));
		formToolkit.adapt(btnVerde, true, true);
		
		btnVermelho = new Button(composite, SWT.RADIO);
		btnVermelho.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getSituacao().setCor(Cores.RED);
			}
		});
		btnVermelho.setSelection(viewModel.getSituacao().getCor().equals(Cores.RED));
		btnVermelho.setText("Vermelho");
		btnVermelho.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", Cores.RED.getPath16()));
		formToolkit.adapt(btnVermelho, true, true);

		// Binding has to come after the text and both combo viewers exist, since initDataBinding
		// observes those fields; when each binding is created the model value is copied into its
		// widget.
		bindingContext = initDataBinding();
		
		return container;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(460, 350);
	}

	/**
	 * Retorna o título do dialog.
	 * 
	 * @return String
	 */
	@Override
	public String getTitleDialog() {
		return "Situação";
	}

	/**
	 * Retorna a mensagem.
	 * 
	 * @return String
	 */
	@Override
	public String getMessageDialog() {
		// No message or image is supplied to the base dialog; getImageDialog below does the same.
		return null;
	}

	/**
	 * Retorna a imagem
	 * 
	 * @return Image
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}
	
	
	@Override
	protected void okPressed() {
		
		try {
			
			// validar is inherited; a ValidationException it throws skips saving and is shown by
			// the catch below as the dialog's error message.
			validar(viewModel.getSituacao());
			
			// A missing file type is reported as a notification rather than a title-area error,
			// and the dialog stays open because super.okPressed is not reached.
			if(viewModel.getSituacao().getTipoArquivo() == null){
				NotifierHelper.notifyErro("Ocorreu um erro", "Um arquivo deve ser selecionado");
				return;
			}
			
			// Success is announced and the dialog closed only after salvar returns; an exception
			// other than ValidationException from it is not caught here.
			viewModel.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", "A situação foi salva com sucesso.");
			super.okPressed();
			
		} catch (ValidationException ex) {
			setErrorMessage(ex.getMessage());
		}
		
	}
	
	protected DataBindingContext initDataBinding() {
		// A new context is created on every call and stored in the field as well as returned.
		bindingContext = new DataBindingContext();
		
		IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(text);
		// The nested path situacao.descricao reads and writes the description of whatever
		// viewModel.getSituacao() returns; the text side fires on every SWT.Modify, so each
		// keystroke updates the model.
		IObservableValue<Object> situacaodescricaoViewModelObserveValue = PojoProperties.value("situacao.descricao").observe(viewModel);
		// Null strategies mean default two-way updates with no converters or validators.
		bindingContext.bindValue(observeTextTextObserveWidget, situacaodescricaoViewModelObserveValue, null, null);
		
		IObservableValue<Object> observeSingleSelectionCvStatus = ViewerProperties.singleSelection().observe(cvStatus);
		// The combo's single selection is bound to the situacao's Status value itself, so the
		// model must hold one of the listed Status constants for it to appear selected.
		IObservableValue<Object> situacaostatusdescricaoViewModelObserveValue = PojoProperties.value("situacao.status").observe(viewModel);
		bindingContext.bindValue(observeSingleSelectionCvStatus, situacaostatusdescricaoViewModelObserveValue, null, null);
		
		IObservableValue<Object> observeSingleSelectionCvTipoArquivo = ViewerProperties.singleSelection().observe(cvTipoArquivo);
		IObservableValue<Object> situacaoTipoArquivoViewModelObserveValue = PojoProperties.value("situacao.tipoArquivo").observe(viewModel);
		// The selected file type lands in situacao.tipoArquivo, which okPressed checks for null
		// before saving.
		bindingContext.bindValue(observeSingleSelectionCvTipoArquivo, situacaoTipoArquivoViewModelObserveValue, null, null);
		
		return bindingContext;
	}
	
}
