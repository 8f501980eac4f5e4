package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor for a product; this part builds the pizza components tab and keeps the pizza's flavours,
 * size, border and type in step with the screen.
 */
public class ProdutoEditor extends VelvonorEditor {

	private ProdutoViewModel viewModel;

	private TabFolder tabFolder;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Button btnMontagemPersonalizada;

	private TabItem tbtmComponentePizza;

	private Text txtTamanhoPizza;
	private Text txtBordaPizza;
	private TableViewer tvSabores;
	private Text txtTipoPizza;

	/**
	 * Builds the "Componentes da pizza" tab on a five-column grid. The viewModel must already hold
	 * a product with a pizza, because the enabled state of the buttons is read from it while the
	 * tab is built.
	 */
	private void tabItemComponentesPizza() {

		tbtmComponentePizza = new TabItem(tabFolder, SWT.NONE);
		tbtmComponentePizza.setText("Componentes da pizza");
		tbtmComponentePizza.setImage(ResourceManager.getPluginImage("pizza/pizza16.png"));

		Composite compositeComponentePizza = new Composite(tabFolder, SWT.NONE);
		tbtmComponentePizza.setControl(compositeComponentePizza);
		formToolkit.paintBordersFor(compositeComponentePizza);
		compositeComponentePizza.setLayout(new GridLayout(5, false));

		btnMontagemPersonalizada = new Button(compositeComponentePizza, SWT.CHECK);
		btnMontagemPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnMontagemPersonalizada, true, true);
		btnMontagemPersonalizada.setText("Montagem personalizada (ser\u00E1 solicitado os componentes na venda)");

		Section sctnSabores = formToolkit.createSection(compositeComponentePizza, Section.TITLE_BAR);
		// Spans 1 column and 8 rows so the flavour section stays on the left while the size,
		// border and type rows fill the other four columns.
		sctnSabores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 8));
		formToolkit.paintBordersFor(sctnSabores);
		sctnSabores.setText("Sabores");

		Composite compositeSabores = formToolkit.createComposite(sctnSabores, SWT.NONE);
		formToolkit.paintBordersFor(compositeSabores);
		sctnSabores.setClient(compositeSabores);
		compositeSabores.setLayout(new GridLayout(2, false));

		Button btnAdicionarSabor = formToolkit.createButton(compositeSabores, "Adicionar", SWT.NONE);
		btnAdicionarSabor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarSabor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				SaborPizza sabor = DialogHelper.openSelecaoSaborPizza();

				if (sabor == null) {
					return;
				}

				// The new entry is built before the limit check and is simply dropped when the
				// limit is reached.
				SaborPizzaProduto saborPizza = new SaborPizzaProduto();
				saborPizza.setPizza(viewModel.getProduto());
				saborPizza.setSabor(sabor);

				// Adding is refused once the flavour count equals the size's allowed quantity. For
				// example, a size allowing 2 flavours with 2 already listed shows the message and
				// adds nothing. A null flavour list skips the check.
				if (viewModel.getProduto().getPizza().getSabores() != null
						&& viewModel.getProduto().getPizza().getSabores().size() == viewModel.getProduto()
								.getPizza().getTamanho().getQuantidadeSabores().intValue()) {
					MessageHelper.openInformation(String.format(
							"O tamanho '%s' permite %s sabores. J\u00E1 forma todos adicionados",
							viewModel.getProduto().getPizza().getTamanho().getDescricao(),
							viewModel.getProduto().getPizza().getTamanho().getQuantidadeSabores()));
					return;
				}

				viewModel.getProduto().getPizza().adicionarSaborPizza(saborPizza);
				tvSabores.refresh();
				// Adding a flavour can raise the pizza type, so the type is recomputed after every
				// add.
				selecionarTipoPizza();

			}
		});
		btnAdicionarSabor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		// The initial enabled state comes from the model. After that, the checkbox listener keeps
		// it in sync using the checkbox selection, not the model.
		btnAdicionarSabor.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		tvSabores = new TableViewer(compositeSabores, SWT.BORDER | SWT.FULL_SELECTION);
		tvSabores.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSabores = tvSabores.getTable();
		tableSabores.setLinesVisible(true);
		tableSabores.setHeaderVisible(true);
		tableSabores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableSabores);

		TableViewerColumn tvcDescricaoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcDescricaoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SaborPizzaProduto) element).getSabor().getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricaoSabor.getColumn();
		tblclmnDescricao.setWidth(260);
		tblclmnDescricao.setText("Descri\u00E7\u00E3o");

		TableViewerColumn tvcTipoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcTipoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SaborPizzaProduto) element).getSabor().getTipoPizza().getDescricao();
			}
		});
		TableColumn tblclmnTipoSabor = tvcTipoSabor.getColumn();
		tblclmnTipoSabor.setWidth(120);
		tblclmnTipoSabor.setText("Tipo");

		Menu menu = new Menu(tvSabores.getTable());
		tvSabores.getTable().setMenu(menu);

		MenuItem mntmRemoverSabor = new MenuItem(menu, SWT.NONE);
		mntmRemoverSabor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the menu action does nothing.
				SaborPizzaProduto saborSelecionado = (SaborPizzaProduto) SelectionHelper
						.getObject(tvSabores.getSelection());
				if (saborSelecionado == null) {
					return;
				}
				viewModel.getProduto().getPizza().removerSaborPizza(saborSelecionado);
				tvSabores.refresh();
				// Removing a flavour can lower the type, so it is recomputed from the remaining
				// flavours.
				selecionarTipoPizza();
			}
		});
		mntmRemoverSabor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverSabor.setText("Remover");

		// Filler label that keeps the five-column grid aligned. Each row below is padded the same
		// way, so adding or removing a control shifts every later cell.
		new Label(compositeComponentePizza, SWT.NONE);

		Label lblTamanho = new Label(compositeComponentePizza, SWT.NONE);
		lblTamanho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTamanho, true, true);
		lblTamanho.setText("Tamanho");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtTamanhoPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Disabled so that only the selection dialogs, through the buttons beside it, change the
		// size.
		txtTamanhoPizza.setEnabled(false);
		GridData gdTxtTamanhoPizza = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTamanhoPizza.widthHint = 240;
		txtTamanhoPizza.setLayoutData(gdTxtTamanhoPizza);
		formToolkit.adapt(txtTamanhoPizza, true, true);

		Button btnSelecionarTamanhoPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnSelecionarTamanhoPizza, true, true);
		btnSelecionarTamanhoPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TamanhoPizza tamanho = DialogHelper.openSelecaoTamanhoPizza();

				if (tamanho == null) {
					return;
				}

				viewModel.getProduto().getPizza().setTamanho(tamanho);
				txtTamanhoPizza.setText(tamanho.getDescricao());
				
				// Rebinds because changing the size changes which values the bound fields must
				// show.
				initDataBinding();
			}
		});
		btnSelecionarTamanhoPizza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTamanhoPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		Button btnLimparTamanhoPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnLimparTamanhoPizza, true, true);
		btnLimparTamanhoPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getProduto().getPizza().setTamanho(null);
				txtTamanhoPizza.setText("");
				
				// Clearing the size leaves the flavour list as it is; only the size and the
				// bindings are reset.
				initDataBinding();
			}
		});
		btnLimparTamanhoPizza.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTamanhoPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		new Label(compositeComponentePizza, SWT.NONE);

		Label lblBorda = new Label(compositeComponentePizza, SWT.NONE);
		lblBorda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBorda, true, true);
		lblBorda.setText("Borda");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtBordaPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Disabled like the size field; the border is set only through its buttons.
		txtBordaPizza.setEnabled(false);
		txtBordaPizza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBordaPizza, true, true);

		Button btnSelecionarBordaPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnSelecionarBordaPizza, true, true);
		btnSelecionarBordaPizza.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				BordaPizza borda = DialogHelper.openSelecaoBordaPizza();

				if (borda == null) {
					return;
				}

				viewModel.getProduto().getPizza().setBorda(borda);
				// Unlike the size, a border change updates the text directly and does not rebind.
				txtBordaPizza.setText(borda.getDescricao());
			}
		});
		btnSelecionarBordaPizza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarBordaPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		Button btnLimparBordaPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnLimparBordaPizza, true, true);
		btnLimparBordaPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getProduto().getPizza().setBorda(null);
				txtBordaPizza.setText("");
			}
		});
		btnLimparBordaPizza.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparBordaPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		new Label(compositeComponentePizza, SWT.NONE);

		Label lblTipo = new Label(compositeComponentePizza, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtTipoPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Shows the type derived from the flavours; it has no buttons of its own.
		txtTipoPizza.setEnabled(false);
		txtTipoPizza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTipoPizza, true, true);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		// Registered last because it enables and disables the buttons created above. Checking
		// "Montagem personalizada" locks flavour, size and border editing, and unchecking unlocks
		// it.
		btnMontagemPersonalizada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnAdicionarSabor.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnSelecionarTamanhoPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnLimparTamanhoPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnSelecionarBordaPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnLimparBordaPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
			}
		});
	}

	// The pizza takes the type with the highest value among its flavours.
	private void selecionarTipoPizza() {
		// Starts from null so a removal can lower the type. With no flavours, the type stays null.
		viewModel.getProduto().getPizza().setTipo(null);
		for (SaborPizzaProduto sabor : viewModel.getProduto().getPizza().getSabores()) {
			// The first flavour seeds the type so the comparison below has something to compare
			// against.
			if (viewModel.getProduto().getPizza().getTipo() == null) {
				viewModel.getProduto().getPizza().setTipo(sabor.getSabor().getTipoPizza());
			}
			// A flavour whose type value is greater replaces the current type. For example,
			// flavours with type values 30, 45 and 40 end with the type valued 45. Equal values
			// keep the earlier type.
			if (viewModel.getProduto().getPizza().getTipo().getValor()
					.compareTo(sabor.getSabor().getTipoPizza().getValor()) < 0) {
				viewModel.getProduto().getPizza().setTipo(sabor.getSabor().getTipoPizza());
			}
		}
		// Rebinds so the type field shows the recomputed type.
		initDataBinding();
	}
}
