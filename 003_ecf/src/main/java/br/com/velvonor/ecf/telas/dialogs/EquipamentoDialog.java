/*
 * Dialog for creating or editing one equipment record: identification, description, brand, client,
 * notes and a list of images with a zoomable preview. A constructor picks or receives the
 * equipment and the edit flag, createDialogArea builds the widgets and ends with updateDataBind,
 * and every later change (image added, removed or selected, description focus lost) calls
 * updateDataBind again so that the bindings and the image table follow the current objects. The
 * preview state lives in two fields: defaultSize, which the zoom buttons, the mouse wheel and
 * redrawComposite all read and change, and imagemViewModel, whose current image is both drawn and
 * bound to the image-description field. okPressed checks that the identification is unique before
 * the view model saves.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EquipamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ImagemEquipamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class EquipamentoDialog extends VelvonorDialog {

	private static Logger log = Logger.getLogger(EquipamentoDialog.class);

	/**
	 * Used only for getNomeEquipamento, which supplies the dialog title and the entity name in the
	 * save messages.
	 */
	private ParametroOrdemServicoViewModel parametroOrdemViewModel = new ParametroOrdemServicoViewModel();
	private EquipamentoViewModel viewModel;
	/**
	 * Holds the image currently shown in the preview; initDataBinding binds the image-description
	 * field to whatever image it holds when the binding is built.
	 */
	private ImagemEquipamentoViewModel imagemViewModel = new ImagemEquipamentoViewModel();

	private Text txtIdentificacao;
	private Text txtDescricao;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtObservacao;
	private Table table;
	private Text txtDescricaoImagem;
	private TableViewer tableViewer;
	private TableViewerColumn tvcDescricao;
	private Label lblImagem;
	/**
	 * Preview edge length in pixels, reset to 250 whenever an image is selected or added; zoom
	 * steps multiply or divide it by 1.1.
	 */
	private double defaultSize = 250;
	private ScrolledComposite scrolledComposite = null;

	/**
	 * Rebuilt on every updateDataBind; initDataBinding assigns it and initDataBindingEnableField
	 * adds to it, so it must be non-null before the latter runs.
	 */
	private DataBindingContext bindingContext;
	private Button btnRemoverImagem;
	private Button btnAdicionarImagem;
	private Text txtMarca;
	private Button btnSelecionarMarca;
	private Text txtCliente;
	private Button btnSelecionarCliente;
	private Button btnRemoverCliente;

	/**
	 * New equipment with editing enabled; the blank equipment comes from the view model itself.
	 */
	public EquipamentoDialog() {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = new EquipamentoViewModel(true);
		this.viewModel.setEquipamento(this.viewModel.newEquipamento());
	}

	public EquipamentoDialog(Equipamento equipamento) {
		setShellStyle(ShellHelper.getModalShell().getStyle());
		this.viewModel = new EquipamentoViewModel(true);
		this.viewModel.setEquipamento(equipamento);
	}

	/**
	 * Unlike the other two constructors, this one does not call setShellStyle, and it lets the
	 * caller decide whether the fields can be edited.
	 */
	public EquipamentoDialog(Equipamento equipamento, boolean enableEdition) {
		this.viewModel = new EquipamentoViewModel(enableEdition);
		this.viewModel.setEquipamento(equipamento);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// A five-column grid: label, a three-column field area and the preview section, which
		// spans five rows on the right.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(5, false));

		Label lblIdentificao = new Label(container, SWT.NONE);
		lblIdentificao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIdentificao.setText("Identificação");

		this.txtIdentificacao = new Text(container, SWT.BORDER);
		GridData gdTxtIdentificacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtIdentificacao.minimumWidth = 130;
		this.txtIdentificacao.setLayoutData(gdTxtIdentificacao);

		Section sctnVisualizao = this.formToolkit.createSection(container, Section.TITLE_BAR);
		// Focus that lands on the preview section or its scroller is forwarded to the description
		// field, so those containers never keep keyboard focus.
		sctnVisualizao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDescricao.forceFocus();
			}
		});
		sctnVisualizao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 5));
		this.formToolkit.paintBordersFor(sctnVisualizao);
		sctnVisualizao.setText("Visualização");

		this.scrolledComposite = new ScrolledComposite(sctnVisualizao, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.scrolledComposite.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtDescricao.forceFocus();
			}
		});
		// Wheel events over the scroller or the image label both zoom through mouseScrolledEvent.
		this.scrolledComposite.addMouseWheelListener(e -> EquipamentoDialog.this.mouseScrolledEvent(e));
		this.scrolledComposite.setAlwaysShowScrollBars(true);
		this.formToolkit.adapt(this.scrolledComposite);
		this.formToolkit.paintBordersFor(this.scrolledComposite);
		sctnVisualizao.setClient(this.scrolledComposite);
		this.scrolledComposite.setExpandHorizontal(true);
		this.scrolledComposite.setExpandVertical(true);

		Composite compositeImagem = this.formToolkit.createComposite(this.scrolledComposite, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeImagem);
		compositeImagem.setLayout(new GridLayout(1, false));

		this.lblImagem = new Label(compositeImagem, SWT.NONE);
		this.lblImagem.addMouseWheelListener(e -> EquipamentoDialog.this.mouseScrolledEvent(e));
		GridData gdLblImagem = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gdLblImagem.widthHint = 250;
		gdLblImagem.heightHint = 250;
		this.lblImagem.setLayoutData(gdLblImagem);
		this.formToolkit.adapt(this.lblImagem, true, true);
		this.scrolledComposite.setContent(compositeImagem);
		// The minimum size is taken from the content so the scrollbars match the initial 250x250
		// label.
		this.scrolledComposite.setMinSize(compositeImagem.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		Composite compositeZoon = new Composite(sctnVisualizao, SWT.NONE);
		this.formToolkit.adapt(compositeZoon);
		this.formToolkit.paintBordersFor(compositeZoon);
		sctnVisualizao.setTextClient(compositeZoon);
		compositeZoon.setBackground(sctnVisualizao.getTitleBarGradientBackground());
		compositeZoon.setLayout(new GridLayout(2, false));

		Button btnZoomIn = new Button(compositeZoon, SWT.NONE);
		btnZoomIn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Zoom in stops once the size reaches 2000; from 250 one click gives 275.0, and
				// the image is asked for at 275 / 2.5 = 110, matching the 100 used at the default
				// 250.
				if (EquipamentoDialog.this.defaultSize >= 2000) { return; }
				EquipamentoDialog.this.defaultSize = EquipamentoDialog.this.defaultSize * 1.1;
				// The redraw is queued with asyncExec, so it runs on the UI thread after this
				// event finishes, using the size value current at that moment.
				Display.getDefault().asyncExec(() -> {
					EquipamentoDialog.this.lblImagem.setImage(EquipamentoDialog.this.imagemViewModel.getRedrawImagem(EquipamentoDialog.this.imagemViewModel.getImagemEquipamento().getImagem(),
							EquipamentoDialog.this.defaultSize / 2.5));
					EquipamentoDialog.this.redrawComposite(EquipamentoDialog.this.scrolledComposite);
				});
			}
		});
		btnZoomIn.setImage(ResourceManager.getPluginImage("funcoes/zoonIn-16.png"));
		this.formToolkit.adapt(btnZoomIn, true, true);

		Button btnZoonOut = new Button(compositeZoon, SWT.NONE);
		btnZoonOut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check happens before the division, so the size can end just under the 100
				// floor: 106.0 passes the check and becomes about 96.4, and the next click stops.
				if (EquipamentoDialog.this.defaultSize <= 100) { return; }
				EquipamentoDialog.this.defaultSize = EquipamentoDialog.this.defaultSize / 1.1;
				Display.getDefault().asyncExec(() -> {
					EquipamentoDialog.this.lblImagem.setImage(EquipamentoDialog.this.imagemViewModel.getRedrawImagem(EquipamentoDialog.this.imagemViewModel.getImagemEquipamento().getImagem(),
							EquipamentoDialog.this.defaultSize / 2.5));
					EquipamentoDialog.this.redrawComposite(EquipamentoDialog.this.scrolledComposite);
				});
			}
		});
		btnZoonOut.setImage(ResourceManager.getPluginImage("funcoes/zoonOut-16.png"));
		this.formToolkit.adapt(btnZoonOut, true, true);

		Label lblDescrio = new Label(container, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");

		this.txtDescricao = new Text(container, SWT.BORDER);
		GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtDescricao.widthHint = 171;
		this.txtDescricao.setLayoutData(gdTxtDescricao);

		Label lblMarca = new Label(container, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");

		this.txtMarca = new Text(container, SWT.BORDER);
		GridData gdtxtMarca = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtMarca.widthHint = 206;
		this.txtMarca.setLayoutData(gdtxtMarca);
		this.formToolkit.adapt(this.txtMarca, true, true);
		// Proposal text must be in the form "text - code": the part after the first " - " is
		// parsed as a Long, so a proposal without that separator or with a non-numeric code throws
		// here.
		new SimpleAutoComplete(this.txtMarca, new MarcaService().getMarcaAutoComplete(), (IContentProposalListener) proposal -> {
			String[] selecionado = proposal.getContent().split(" - ");
			Long codigo = Long.parseLong(selecionado[1]);
			Marca marca = new MarcaService().find(codigo);
			// A code that no longer matches a brand clears the typed text and leaves the
			// equipment's brand unchanged.
			if (marca == null) {
				EquipamentoDialog.this.txtMarca.setText("");
				return;
			}
			EquipamentoDialog.this.viewModel.getEquipamento().setMarca(marca);
			// Rebinding copies the new brand's description into the brand field, because that
			// binding does not listen to the widget and only pushes model values out.
			EquipamentoDialog.this.initDataBinding();
		});

		this.btnSelecionarMarca = new Button(container, SWT.NONE);
		this.btnSelecionarMarca.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		this.btnSelecionarMarca.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		this.btnSelecionarMarca.setText("| F10");
		this.btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EquipamentoDialog.this.selecionarMarca();
			}
		});
		this.btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.btnSelecionarMarca.setToolTipText("Selecionar marca");
		this.formToolkit.adapt(this.btnSelecionarMarca, true, true);

		Label lblCliente = new Label(container, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");

		this.txtCliente = new Text(container, SWT.BORDER);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCliente.widthHint = 230;
		this.txtCliente.setLayoutData(gdTxtCliente);
		this.formToolkit.adapt(this.txtCliente, true, true);
		// Always disabled and not part of the enable bindings; the client is only set or cleared
		// through the two buttons beside it.
		this.txtCliente.setEnabled(false);

		this.btnSelecionarCliente = new Button(container, SWT.NONE);
		this.btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EquipamentoDialog.this.selecionarCliente();
			}
		});
		this.formToolkit.adapt(this.btnSelecionarCliente, true, true);
		this.btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		this.btnRemoverCliente = new Button(container, SWT.NONE);
		this.formToolkit.adapt(this.btnRemoverCliente, true, true);
		this.btnRemoverCliente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		this.btnRemoverCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EquipamentoDialog.this.removerCliente();
			}
		});

		Section sctnImagens = this.formToolkit.createSection(container, Section.LEFT_TEXT_CLIENT_ALIGNMENT | Section.TITLE_BAR);
		GridData gdSctnImagens = new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1);
		gdSctnImagens.minimumWidth = 305;
		sctnImagens.setLayoutData(gdSctnImagens);
		this.formToolkit.paintBordersFor(sctnImagens);

		Composite composite = new Composite(sctnImagens, SWT.NONE);
		this.formToolkit.adapt(composite);
		this.formToolkit.paintBordersFor(composite);
		sctnImagens.setClient(composite);
		composite.setLayout(new GridLayout(1, false));

		this.tableViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		this.tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Runs on every selection change, and the size is reset before the empty-selection check,
		// so deselecting also resets the zoom level.
		this.tableViewer.addSelectionChangedListener(event -> {

			EquipamentoDialog.this.defaultSize = 250;

			ImagemEquipamento imagemEquipamento = (ImagemEquipamento) SelectionHelper.getObject(EquipamentoDialog.this.tableViewer.getSelection());

			if (imagemEquipamento == null) { return; }

			// The first rebind runs while no image is current, so the description field is
			// detached from the previously shown image before the new one is set. The second
			// rebind attaches the field to the newly selected image.
			EquipamentoDialog.this.imagemViewModel.setImagemEquipamento(null);

			EquipamentoDialog.this.updateDataBind();

			EquipamentoDialog.this.imagemViewModel.setImagemEquipamento(imagemEquipamento);
			// 100 is the default size 250 divided by 2.5, the same scale the zoom handlers use.
			EquipamentoDialog.this.lblImagem.setImage(EquipamentoDialog.this.imagemViewModel.getRedrawImagem(imagemEquipamento.getImagem(), 100));
			EquipamentoDialog.this.redrawComposite(EquipamentoDialog.this.scrolledComposite);

			EquipamentoDialog.this.updateDataBind();
		});
		this.table = this.tableViewer.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.widthHint = 290;
		this.table.setLayoutData(gdTable);
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);
		this.formToolkit.paintBordersFor(this.table);

		this.tvcDescricao = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnNome = this.tvcDescricao.getColumn();
		this.tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ImagemEquipamento) element).getDescricao();
			}
		});
		tblclmnNome.setWidth(200);
		tblclmnNome.setText("Descrição");

		TableViewerColumn tvcData = new TableViewerColumn(this.tableViewer, SWT.NONE);
		TableColumn tblclmnData = tvcData.getColumn();
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The date comes from the image's log record, so every image in the list is
				// expected to carry one.
				return FormatterHelper.formatDate(((ImagemEquipamento) element).getLog().getDataCadastro());
			}
		});
		tblclmnData.setWidth(100);
		tblclmnData.setText("Data");

		Menu menu = new Menu(this.table);
		this.table.setMenu(menu);

		MenuItem mntmDownload = new MenuItem(menu, SWT.NONE);
		mntmDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Download works on the table selection and warns instead of opening a file dialog
				// when nothing is selected.
				ImagemEquipamento imagemEquipamento = (ImagemEquipamento) SelectionHelper.getObject(EquipamentoDialog.this.tableViewer.getSelection());
				if (imagemEquipamento == null) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma imagem.");
					return;
				}

				byte[] imagem = imagemEquipamento.getImagem();

				try {
					// The bytes are decoded before the file dialog opens, and the result is always
					// written as JPEG whatever the source format. The path is built from the
					// chosen folder and name with a "/" between them.
					BufferedImage read = ImageIO.read(new ByteArrayInputStream(imagem));
					FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
					fd.setText("Selecione o diretório para salvar o arquivo.");
					fd.setFilterExtensions(new String[] { "*.jpg" });
					// Cancelado pelo usuário
					if (fd.open() == null) {
						return;
					}
					ImageIO.write(read, "jpg", new File(fd.getFilterPath() + "/" + fd.getFileName()));
				} catch (IOException e1) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao pegar a imagem");
				}
			}
		});
		mntmDownload.setImage(ResourceManager.getPluginImage("funcoes/download-16.png"));
		mntmDownload.setText("Download");

		Composite compositeSection = new Composite(sctnImagens, SWT.NONE);
		compositeSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		this.formToolkit.adapt(compositeSection);
		this.formToolkit.paintBordersFor(compositeSection);
		sctnImagens.setTextClient(compositeSection);
		compositeSection.setBackground(sctnImagens.getTitleBarGradientBackground());
		compositeSection.setLayout(new GridLayout(4, false));

		this.btnAdicionarImagem = new Button(compositeSection, SWT.NONE);
		this.btnAdicionarImagem.setToolTipText("Adicionar nova imagem");
		this.btnAdicionarImagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The view model opens the picker and builds the image for this equipment; null
				// means nothing was chosen and nothing changes.
				ImagemEquipamento selecionarImagem = EquipamentoDialog.this.imagemViewModel.selecionarImagem(EquipamentoDialog.this.viewModel.getEquipamento());

				if (selecionarImagem == null) { return; }

				EquipamentoDialog.this.imagemViewModel.setImagemEquipamento(selecionarImagem);
				// The new image is appended to the equipment's own list and becomes the current
				// image, so the rebind at the end both refreshes the table and binds the
				// description field to it.
				EquipamentoDialog.this.viewModel.getEquipamento().getImagemEquipamento().add(EquipamentoDialog.this.imagemViewModel.getImagemEquipamento());
				EquipamentoDialog.this.defaultSize = 250;
				EquipamentoDialog.this.lblImagem.setImage(EquipamentoDialog.this.imagemViewModel.getRedrawImagem(EquipamentoDialog.this.imagemViewModel.getImagemEquipamento().getImagem(), 100));
				EquipamentoDialog.this.redrawComposite(EquipamentoDialog.this.scrolledComposite);
				EquipamentoDialog.this.updateDataBind();
			}
		});
		this.btnAdicionarImagem.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		this.formToolkit.adapt(this.btnAdicionarImagem, true, true);

		this.btnRemoverImagem = new Button(compositeSection, SWT.NONE);
		this.btnRemoverImagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ImagemEquipamento imagemSelecionada = (ImagemEquipamento) SelectionHelper.getObject(EquipamentoDialog.this.tableViewer.getSelection());
				if (imagemSelecionada != null) {
					// Removal works only on the equipment's list; the preview and the current
					// image in imagemViewModel stay as they were.
					EquipamentoDialog.this.viewModel.getEquipamento().getImagemEquipamento().remove(imagemSelecionada);
					EquipamentoDialog.this.updateDataBind();
				}
			}
		});
		this.btnRemoverImagem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		this.formToolkit.adapt(this.btnRemoverImagem, true, true);

		Label lblDescricaoImage = new Label(compositeSection, SWT.NONE);
		lblDescricaoImage.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblDescricaoImage, true, true);
		lblDescricaoImage.setText("Descrição");

		this.txtDescricaoImagem = new Text(compositeSection, SWT.BORDER);
		// Leaving the description field rebinds, which also resets the table input so the table
		// shows the edited description.
		this.txtDescricaoImagem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				EquipamentoDialog.this.updateDataBind();
			}
		});
		GridData gdTxtDescricaoImagem = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDescricaoImagem.widthHint = 203;
		this.txtDescricaoImagem.setLayoutData(gdTxtDescricaoImagem);
		this.txtDescricaoImagem.setBackground(sctnImagens.getTitleBarGradientBackground());
		this.formToolkit.adapt(this.txtDescricaoImagem, true, true);
		compositeSection.setTabList(new Control[] { this.btnAdicionarImagem, this.btnRemoverImagem, this.txtDescricaoImagem });

		Section sctnObservacao = this.formToolkit.createSection(container, Section.TITLE_BAR);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 5, 1));
		this.formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observação");

		Composite compositeObs = new Composite(sctnObservacao, SWT.NONE);
		this.formToolkit.adapt(compositeObs);
		this.formToolkit.paintBordersFor(compositeObs);
		sctnObservacao.setClient(compositeObs);
		compositeObs.setLayout(new GridLayout(1, false));

		this.txtObservacao = new Text(compositeObs, SWT.BORDER | SWT.WRAP);
		GridData gdTxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtObservacao.heightHint = 60;
		this.txtObservacao.setLayoutData(gdTxtObservacao);
		this.formToolkit.adapt(this.txtObservacao, true, true);

		// The first stored image, if any, is made current before the first binding, so the
		// description field starts bound to it and the preview shows it at scale 100.
		if (!this.viewModel.getEquipamento().getImagemEquipamento().isEmpty()) {
			this.imagemViewModel.setImagemEquipamento(this.viewModel.getEquipamento().getImagemEquipamento().get(0));
			this.lblImagem.setImage(this.imagemViewModel.getRedrawImagem(this.viewModel.getEquipamento().getImagemEquipamento().get(0).getImagem(), 100));
		}
		// Tab order skips the client field and the remove-client button.
		container.setTabList(new Control[] { this.txtIdentificacao, this.txtDescricao, this.txtMarca, this.btnSelecionarMarca, this.btnSelecionarCliente, sctnImagens, sctnObservacao, sctnVisualizao });

		// Binding is made only after every widget exists, because initDataBinding and
		// initDataBindingEnableField reference them all.
		this.updateDataBind();
		this.txtIdentificacao.forceFocus();

		return container;
	}

	/**
	 * Wheel up (positive count) grows the size by 10% until it is above 2000; wheel down shrinks
	 * it until it is at or below 100; a zero count leaves the size as it is but still redraws. The
	 * image is requested at size / 2.5 and the label is resized through redrawComposite.
	 */
	private void mouseScrolledEvent(MouseEvent e) {
		if (e.count > 0) {
			// This bound is strict, so from 1900 one step still runs and gives 2090, one step past
			// the button's 2000 stop.
			if (this.defaultSize > 2000) { return; }
			this.defaultSize = this.defaultSize * 1.1;
		} else if (e.count < 0) {
			if (this.defaultSize <= 100) { return; }
			this.defaultSize = this.defaultSize / 1.1;
		}

		Display.getDefault().asyncExec(() -> {
			this.lblImagem.setImage(this.imagemViewModel.getRedrawImagem(this.imagemViewModel.getImagemEquipamento().getImagem(), this.defaultSize / 2.5));
			this.redrawComposite(this.scrolledComposite);
		});
	}

	/**
	 * The label gets fresh layout data with both hints equal to the truncated size, e.g. 275.0
	 * becomes 275 px. A full relayout and a new minimum size then let the scrollbars cover the
	 * enlarged label.
	 */
	private void redrawComposite(ScrolledComposite scrolledComposite) {
		GridData gdLblImagem = new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1);
		gdLblImagem.widthHint = (int) this.defaultSize;
		gdLblImagem.heightHint = (int) this.defaultSize;
		this.lblImagem.setLayoutData(gdLblImagem);
		this.lblImagem.redraw();
		scrolledComposite.layout(true, true);
		scrolledComposite.setMinSize(this.lblImagem.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	protected Point getInitialSize() {
		return new Point(700, 750);
	}

	@Override
	public String getTitleDialog() {
		return this.parametroOrdemViewModel.getNomeEquipamento();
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
	 * Order of checks: a non-empty identification, then uniqueness against every stored equipment,
	 * then validar, then save. Each failure sets the dialog error message and returns, leaving the
	 * dialog open.
	 */
	@Override
	protected void okPressed() {
		EquipamentoService equipamentoService = new EquipamentoService();
		try {
			if (this.txtIdentificacao.getText().isEmpty()) {
				setErrorMessage("Informe a identificação.");
				return;
			}

			// Verificando se está tentando salvar um novo ou atualizar algum já existente.
			if (this.viewModel.getEquipamento().getId() == null) {
				// A new equipment (no id) is rejected when any stored equipment has exactly the
				// same identification; the comparison is case-sensitive and untrimmed, so "EQ1"
				// and "eq1" do not clash.
				for (Equipamento equip : equipamentoService.findAll()) {
					if (!this.txtIdentificacao.getText().isEmpty() && equip.getIdentificacao() != null && equip.getIdentificacao().equals(this.txtIdentificacao.getText())) {
						setErrorMessage("Já existe um equipamento cadastrado com essa identificação.");
						return;
					}
				}
			} else {
				// Aqui verifico se a identificação não foi cadastrada para outro equipamento.
				Equipamento equipamentoAlteracao = new Equipamento();
				boolean salvarAlteracao = true;
				this.salvarInformacaoDaTelaAntesDaConsultaNoBanco(equipamentoAlteracao);

				for (Equipamento equip : equipamentoService.findAll()) {
					if (!this.txtIdentificacao.getText().isEmpty() && equip.getIdentificacao() != null && equip.getIdentificacao().equals(this.txtIdentificacao.getText())) {
						// A match counts as a clash only when it belongs to a different id, so
						// saving an equipment under its own unchanged identification is allowed.
						if (!this.viewModel.getEquipamento().getId().equals(equip.getId())) {
							setErrorMessage("Já existe um equipamento cadastrado com essa identificação.");
							salvarAlteracao = false;
							return;
						}
					}
				}

				if (salvarAlteracao) {
					// Restaura no equipamento os valores informados na tela antes da consulta.
					this.setandoValoresNovamenteParaSalvarAlteracao(equipamentoAlteracao);
				}
			}

			// Validation runs after the uniqueness checks; its ValidationException message is
			// shown as the dialog error by the first catch.
			this.validar(this.viewModel.getEquipamento());

			// Caso tudo esteja correto então salvará ou atualizará o registro.
			this.viewModel.salvar();
			NotifierHelper.notifySuccess("Salvo com sucesso", this.parametroOrdemViewModel.getNomeEquipamento() + " foi salvo com sucesso.");
			// The dialog closes only on a successful save.
			super.okPressed();
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
		} catch (Exception e) {
			// A failure whose message contains the text idx_equipamento is shown as a duplicate
			// identification error. Any other exception is only logged and the dialog stays open
			// without a message.
			if (e.getMessage() != null && e.getMessage().contains("idx_equipamento")) {
				setErrorMessage("Já existe um " + this.parametroOrdemViewModel.getNomeEquipamento() + " cadastrado com a identificação informada.");
			}
			log.error(e);
		}
	}

	/**
	 * Writes back the five values captured by salvarInformacaoDaTelaAntesDaConsultaNoBanco; images
	 * and other fields of the equipment are not touched.
	 */
	private void setandoValoresNovamenteParaSalvarAlteracao(Equipamento equipamentoAlteracao) {
		this.viewModel.getEquipamento().setIdentificacao(equipamentoAlteracao.getIdentificacao());
		this.viewModel.getEquipamento().setDescricao(equipamentoAlteracao.getDescricao());
		this.viewModel.getEquipamento().setMarca(equipamentoAlteracao.getMarca());
		this.viewModel.getEquipamento().setClienteFornecedor(equipamentoAlteracao.getClienteFornecedor());
		this.viewModel.getEquipamento().setObservacao(equipamentoAlteracao.getObservacao());
	}

	/**
	 * Text fields are read from the widgets, while brand and client are taken from the equipment,
	 * since those two are set by selection rather than typed.
	 */
	private void salvarInformacaoDaTelaAntesDaConsultaNoBanco(Equipamento equipamentoAlteracao) {
		equipamentoAlteracao.setIdentificacao(this.txtIdentificacao.getText());
		equipamentoAlteracao.setDescricao(this.txtDescricao.getText());
		equipamentoAlteracao.setMarca(this.viewModel.getEquipamento().getMarca());
		equipamentoAlteracao.setClienteFornecedor(this.viewModel.getEquipamento().getClienteFornecedor());
		equipamentoAlteracao.setObservacao(this.txtObservacao.getText());
	}

	/**
	 * Public, so it can be called from outside as well as from the button. A cancelled selection
	 * (null) leaves the brand unchanged. The field shows the brand's toString, while a rebind
	 * shows its description instead.
	 */
	public void selecionarMarca() {
		Marca marca = DialogHelper.openMarcaSelectionDialog();
		if (marca != null) {
			this.viewModel.getEquipamento().setMarca(marca);
			this.txtMarca.setText(marca.toString());
		}
	}

	/**
	 * A cancelled selection (null) changes nothing; otherwise the client and the read-only field
	 * are updated directly without rebinding.
	 */
	public void selecionarCliente() {
		ClienteFornecedor cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
		if (cliente != null) {
			this.viewModel.getEquipamento().setClienteFornecedor(cliente);
			this.txtCliente.setText(cliente.getRazaoCpfCnpj());
		}
	}

	/**
	 * Clears both the equipment's client and the field, and does nothing when no client is set.
	 */
	public void removerCliente() {
		if (this.viewModel.getEquipamento().getClienteFornecedor() != null) {
			this.viewModel.getEquipamento().setClienteFornecedor(null);
			this.txtCliente.setText("");
		}
	}

	/**
	 * Disposing the old context first removes its bindings before the new ones are made.
	 * initDataBinding must run before initDataBindingEnableField, because the latter adds to the
	 * context the former creates; on the first call the context is still null.
	 */
	public void updateDataBind() {
		if (this.bindingContext != null) {
			this.bindingContext.dispose();
		}
		this.bindingContext = this.initDataBinding();

		this.bindingContext = this.initDataBindingEnableField();
	}

	/**
	 * Builds a fresh context bound to the current equipment and the current image. Identification,
	 * description, notes and image description update the model on every keystroke (SWT.Modify).
	 * The brand and client fields observe no widget event, so they only receive values from the
	 * model when the binding is created.
	 */
	protected DataBindingContext initDataBinding() {

		this.bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtIdentificacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtIdentificacao);
		IObservableValue<Object> identificacaoViewModelgetEquipamentoObserveValue = PojoProperties.value("identificacao").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(observeTextTxtIdentificacaoObserveWidget, identificacaoViewModelgetEquipamentoObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDescricao);
		IObservableValue<Object> descricaoViewModelgetEquipamentoObserveValue = PojoProperties.value("descricao").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoViewModelgetEquipamentoObserveValue, null, null);

		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtObservacao);
		IObservableValue<Object> observacaoViewModelgetEquipamentoObserveValue = PojoProperties.value("observacao").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoViewModelgetEquipamentoObserveValue, null, null);

		IObservableList<Object> imagemEquipamentoViewModelgetEquipamentoObserveList = PojoProperties.list("imagemEquipamento").observe(this.viewModel.getEquipamento());
		// The table input is replaced with the equipment's image list on each call, which is how
		// additions, removals and edited descriptions reach the table.
		this.tableViewer.setInput(imagemEquipamentoViewModelgetEquipamentoObserveList);

		IObservableValue<String> observeTextTxtDescricaoImagemObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDescricaoImagem);
		// Bound to the image current at this moment; after the current image changes, a new call
		// is needed for the field to follow it.
		IObservableValue<Object> descricaoImagemViewModelgetImagemEquipamentoObserveValue = PojoProperties.value("descricao").observe(this.imagemViewModel.getImagemEquipamento());
		this.bindingContext.bindValue(observeTextTxtDescricaoImagemObserveWidget, descricaoImagemViewModelgetImagemEquipamentoObserveValue, null, null);

		IObservableValue<String> observeTextTxtMarcaObserveWidget = WidgetProperties.text(SWT.NONE).observe(this.txtMarca);
		// Nested paths read the description of the brand and the display text of the client, so
		// after a brand or client object is replaced only a rebind refreshes these fields.
		IObservableValue<Object> marcadescricaoViewModelgetEquipamentoObserveValue = PojoProperties.value("marca.descricao").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(observeTextTxtMarcaObserveWidget, marcadescricaoViewModelgetEquipamentoObserveValue, null, null);

		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(this.txtCliente);
		IObservableValue<Object> clienteViewModelgetEquipamentoObserveValue = PojoProperties.value("clienteFornecedor.razaoCpfCnpj").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(observeTextTxtClienteObserveWidget, clienteViewModelgetEquipamentoObserveValue, null, null);

		return this.bindingContext;
	}

	public EquipamentoViewModel getViewModel() {
		return this.viewModel;
	}

	public Equipamento getEquipamento() {
		return this.viewModel.getEquipamento();
	}

	/**
	 * Adds enable-state bindings to the context created by initDataBinding. The view model's
	 * enableEdition flag drives the equipment fields and the brand and client buttons, while the
	 * equipment's ativo flag drives the three image controls, so images can be edited even when
	 * the other fields are locked.
	 */
	protected DataBindingContext initDataBindingEnableField() {

		IObservableValue<Object> annotationOnlyViewgetClassObserveValue = PojoProperties.value("enableEdition").observe(this.viewModel);

		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.txtDescricao), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.txtIdentificacao), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.txtObservacao), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.txtMarca), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.btnSelecionarMarca), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.btnSelecionarCliente), annotationOnlyViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.btnRemoverCliente), annotationOnlyViewgetClassObserveValue, null, null);

		IObservableValue<Object> ativoViewgetClassObserveValue = PojoProperties.value("ativo").observe(this.viewModel.getEquipamento());
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.btnRemoverImagem), ativoViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.btnAdicionarImagem), ativoViewgetClassObserveValue, null, null);
		this.bindingContext.bindValue(WidgetProperties.enabled().observe(this.txtDescricaoImagem), ativoViewgetClassObserveValue, null, null);
		return this.bindingContext;
	}
}
