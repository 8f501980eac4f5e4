/*
 * Edits a product grid definition (title, department, row attribute and column attribute) with a
 * live preview drawn by a GradeCompositeGeneric in code mode. Each picker button opens a selection
 * dialog from DialogHelper and stores the choice on the view model's Grade. It then rebuilds the
 * data bindings so the read-only fields show the choice, and redraws the preview once both
 * attributes are set. When the grade is linked to an active product, the pickers are disabled and
 * a warning is shown. Saving and deactivating go through GradeViewModel and close the dialog only
 * on success.
 */
package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GradeViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IMessageProvider;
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

public class GradeDialog extends VelvonorCadastroDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private final GradeViewModel viewModel;

	// Variaveis de bind
	protected DataBindingContext bindingContext;
	private Text txtTitulo;
	private Text txtLinha;
	private Text txtColuna;
	private Section sctnVisualizacao;
	private Composite area;
	private Text txtDepartamento;
	/**
	 * Kept as a field so the picker listeners can redraw the same preview in place.
	 */
	private GradeCompositeGeneric compositeGrade;

	public GradeDialog() {
		super();
		viewModel = new GradeViewModel();
		viewModel.setGrade(new Grade());
		// A new Grade has no attributes yet, so the preview starts as an empty one-column grid.
		this.compositeGrade = new GradeCompositeGeneric(viewModel.getGrade().getAtributoColuna(), viewModel.getGrade().getAtributoLinha());
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL);
	}

	public GradeDialog(final Grade grade) {
		super();
		viewModel = new GradeViewModel();
		viewModel.setGrade(grade);
		this.compositeGrade = new GradeCompositeGeneric(viewModel.getGrade().getAtributoColuna(), viewModel.getGrade().getAtributoLinha());
		// Deactivate is offered only for a grade that is already saved (it has an id) and is not
		// used by an active product.
		setShowDesativar(viewModel.getGrade().getId() != null && !viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade()));
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.SYSTEM_MODAL);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		area = (Composite) super.createDialogArea(parent);
		// Seven columns: the title takes its label plus a six-wide field, and the department takes
		// its label, a four-wide field and two buttons. The row and column pickers take three
		// cells each, leaving one cell free, so the seven-wide preview section wraps to its own
		// row.
		area.setLayout(new GridLayout(7, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTitulo = new Label(area, SWT.NONE);
		lblTitulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTitulo.setText("Título");

		txtTitulo = new Text(area, SWT.BORDER);
		txtTitulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		txtTitulo.setTextLimit(120);

		Label lblDepartamento = new Label(area, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");

		txtDepartamento = new Text(area, SWT.BORDER);
		txtDepartamento.setEnabled(false);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtDepartamento, true, true);

		Button btnSelecionarDepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result means the picker was closed without a choice, so the current
				// department is kept.
				final Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
				if (departamento == null) {
					return;
				}
				viewModel.getGrade().setDepartamento(departamento);
				// The bindings observe a plain object, which sends no change events. A new binding
				// context is created so that binding copies the new values into the text fields.
				initDataBinding();
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Department, row and column stay locked while the grade is linked to an active product,
		// since those products would be affected by a change.
		btnSelecionarDepartamento.setEnabled(!viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade()));

		Button btnLimparDepartamento = new Button(area, SWT.NONE);
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the department to null, which the nested descricao binding shows
				// in the field after rebinding.
				viewModel.getGrade().setDepartamento(null);
				initDataBinding();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparDepartamento.setEnabled(!viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade()));

		Label lblLinha = new Label(area, SWT.NONE);
		lblLinha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLinha.setText("Linha");

		txtLinha = new Text(area, SWT.BORDER);
		txtLinha.setEnabled(false);
		txtLinha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarLinha = new Button(area, SWT.NONE);
		formToolkit.adapt(btnSelecionarLinha, true, true);
		btnSelecionarLinha.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same flow as the department picker, plus a preview redraw.
				final AtributoGrade atributoLinha = DialogHelper.openAtributoGradeLinhasSelecionDialog();
				if (atributoLinha == null) {
					return;
				}
				viewModel.getGrade().setAtributoLinha(atributoLinha);
				initDataBinding();

				// The preview needs both axes, so until a column is chosen only the field is
				// updated.
				if (viewModel.getGrade().getAtributoColuna() != null) {
					compositeGrade.atualizarGrade(area, viewModel.getGrade().getAtributoLinha(), viewModel.getGrade().getAtributoColuna());
				}
			}
		});
		btnSelecionarLinha.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarLinha.setEnabled(!viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade()));

		Label lblColuna = new Label(area, SWT.NONE);
		lblColuna.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblColuna.setText("Coluna");

		txtColuna = new Text(area, SWT.BORDER);
		txtColuna.setEnabled(false);
		txtColuna.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarColuna = new Button(area, SWT.NONE);
		formToolkit.adapt(btnSelecionarColuna, true, true);
		btnSelecionarColuna.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the row picker, redrawing the preview only when a row attribute is
				// already set.
				final AtributoGrade atributoColuna = DialogHelper.openAtributoGradeColunasSelecionDialog();
				if (atributoColuna == null) {
					return;
				}
				viewModel.getGrade().setAtributoColuna(atributoColuna);
				initDataBinding();
				if (viewModel.getGrade().getAtributoLinha() != null) {
					compositeGrade.atualizarGrade(area, viewModel.getGrade().getAtributoLinha(), viewModel.getGrade().getAtributoColuna());
				}
			}
		});
		btnSelecionarColuna.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarColuna.setEnabled(!viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade()));

		// The section has a title bar and starts expanded, so the preview is visible as soon as
		// the dialog opens.
		sctnVisualizacao = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnVisualizacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.paintBordersFor(sctnVisualizacao);
		sctnVisualizacao.setText("Visualização");
		sctnVisualizacao.setExpanded(true);
		// Creates the scroll container with the section as parent and sets it as the section's
		// client. This must run before any picker can call atualizarGrade, which places the
		// rebuilt grid in that container.
		compositeGrade.criaCompositePrincipal(sctnVisualizacao);
		sctnVisualizacao.setClient(compositeGrade.getScrolledComposite());
		
		// Runs only after every text field exists, because the bindings observe them.
		initDataBinding();
		setShowSalvar(true);

		// The pickers are already disabled in this case; the title and the save button remain
		// available, so the warning explains the effect of saving.
		if (viewModel.isGradeAtivaVinculadoProduto(viewModel.getGrade())) {
			setMessage("A grade está vinculado a algum produto ativo! Atenção ao modificar a grade pois os produtos serão afetados", IMessageProvider.WARNING);
		}

		return area;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 650 by 550 pixels; the RESIZE and MAX shell styles still let the
		// user enlarge it for wide grids.
		return new Point(650, 550);
	}

	@Override
	public String getTitleDialog() {
		return "Grade";
	}

	@Override
	public String getMessageDialog() {
		return "Insira a linha e coluna para cria a grade desejada";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("grade/grade32.png");
	}

	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "A grade foi salva com sucesso");
			close();
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		// As with saving, a result that is not OK leaves the dialog open.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "A grade foi desativada com sucesso");
			close();
		}
	}

	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtTituloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTitulo);
		IObservableValue<Object> tituloViewModelgetGradeObserveValue = PojoProperties.value("titulo").observe(viewModel.getGrade());
		bindingContext.bindValue(observeTextTxtTituloObserveWidget, tituloViewModelgetGradeObserveValue, null, null);
		IObservableValue<String> observeTextTxtDepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepartamento);
		IObservableValue<Object> departamentoViewModelgetGradeObserveValue = PojoProperties.value("departamento.descricao").observe(viewModel.getGrade());
		bindingContext.bindValue(observeTextTxtDepartamentoObserveWidget, departamentoViewModelgetGradeObserveValue, null, null);
		IObservableValue<String> observeTextTxtLinhaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLinha);
		IObservableValue<Object> atributoLinhaViewModelgetGradeObserveValue = PojoProperties.value("atributoLinha.nome").observe(viewModel.getGrade());
		bindingContext.bindValue(observeTextTxtLinhaObserveWidget, atributoLinhaViewModelgetGradeObserveValue, null, null);
		IObservableValue<String> observeTextTxtColunaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtColuna);
		IObservableValue<Object> atributoColunaViewModelgetGradeObserveValue = PojoProperties.value("atributoColuna.nome").observe(viewModel.getGrade());
		bindingContext.bindValue(observeTextTxtColunaObserveWidget, atributoColunaViewModelgetGradeObserveValue, null, null);
		return bindingContext;
	}
}
