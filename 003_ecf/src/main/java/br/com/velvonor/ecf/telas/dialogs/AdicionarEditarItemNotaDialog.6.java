package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoExportacao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import java.text.DateFormat;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

// Builds the two tabs of the item dialog that hold import and export
// declarations: their buttons, tables, columns and double-click and
// context-menu actions.
public class AdicionarEditarItemNotaDialog extends VelvonorDialog {

    /**
     * One toolkit for the whole dialog. It styles every control adapted in both tabs.
     */
    protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private NotaFiscal notaFiscal ;
    private ItemNotaFiscal itemNotaFiscal;
    private TabFolder tabFolder;
	private Table tableDeclaracoes;
	private TableViewer tvDeclaracoes;
	private TableViewer tvExportacao;
	
	/**
	 * Builds the import-declaration tab. It needs tabFolder and itemNotaFiscal set beforehand,
	 * because the last line reads itemNotaFiscal without a null check.
	 */
	private void tabItemDeclaracaoImportacao(){
//        Exibe Tab de declaracao de importacao
    	TabItem tbtmDeclaraoDeImportao = new TabItem(tabFolder, SWT.NONE);
    	tbtmDeclaraoDeImportao.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
        tbtmDeclaraoDeImportao.setText("Declaração de importação");
        
        Composite compositeDeclaracaoImportacao = new Composite(tabFolder, SWT.NONE);
        tbtmDeclaraoDeImportao.setControl(compositeDeclaracaoImportacao);
        formToolkit.paintBordersFor(compositeDeclaracaoImportacao);
        // Two columns so Adicionar and Remover sit side by side. The table below spans both
        // columns.
        compositeDeclaracaoImportacao.setLayout(new GridLayout(2, false));
        
        Button btnAdicionarDi = new Button(compositeDeclaracaoImportacao, SWT.NONE);
        btnAdicionarDi.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// A new, empty declaration is edited. It is linked back to the item only when the
        		// dialog returns OK.
        		DeclaracaoImportacaoDialog dialog = new DeclaracaoImportacaoDialog(new DeclaracaoImportacao(),notaFiscal);
        		
        			if(dialog.open() == Dialog.OK){
        	        	DeclaracaoImportacao declaracao = dialog.getDeclaracaoImportacao();
        	        	// The back-reference is set before the declaration is added, so the item
        	        	// never holds a declaration without its owner.
        	        	declaracao.setItemNotaFiscal(itemNotaFiscal);
        	        	itemNotaFiscal.adicionarDeclaracao(declaracao);
        	        	// The input is set again before refresh so the viewer reads the item's
        	        	// current import list after adicionarDeclaracao.
        	        	tvDeclaracoes.setInput(itemNotaFiscal.getDeclaracoesImportacao());
        	        	tvDeclaracoes.refresh();
        			}
        		
        	}
        });
        btnAdicionarDi.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
        formToolkit.adapt(btnAdicionarDi, true, true);
        btnAdicionarDi.setToolTipText("Pressione o botão para adicionar uma declaração de importação");
        btnAdicionarDi.setText("Adicionar");
		
        Button btnRemoverDi = new Button(compositeDeclaracaoImportacao, SWT.NONE);
        btnRemoverDi.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// With no selection the helper result is null and the click does nothing.
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) SelectionHelper.getObject(tvDeclaracoes.getSelection());
        		
        		if(declaracaoImportacao != null){
        			itemNotaFiscal.removerDeclaracao(declaracaoImportacao);
        			tvDeclaracoes.refresh();
        		}
        	}
        });
        btnRemoverDi.setImage(ImageEnum.ICONE_REMOVER.getImage());
        formToolkit.adapt(btnRemoverDi, true, true);
        btnRemoverDi.setToolTipText("Pressione o botão para remover a declaração de importação selecionada");
        btnRemoverDi.setText("Remover");

        tvDeclaracoes = new TableViewer(compositeDeclaracaoImportacao, SWT.BORDER | SWT.FULL_SELECTION);
        tvDeclaracoes.addDoubleClickListener(new IDoubleClickListener() {
        	public void doubleClick(DoubleClickEvent event) {
        		DeclaracaoImportacao declaracao = (DeclaracaoImportacao) SelectionHelper.getObject(tvDeclaracoes.getSelection());
        		if(declaracao != null){
//            		Localiza a posicao da declaracao na lista do item
            		int i = 0;
        			// Linear search by identity (==), not equals(), so two equal declarations
        			// still map to the row that was clicked. The selection comes from this viewer,
        			// whose input is this same list, so the loop stops on a match before reaching
        			// size().
        			for ( i = 0; i < itemNotaFiscal.getDeclaracoesImportacao().size(); i++) {
            			if(itemNotaFiscal.getDeclaracoesImportacao().get(i) == declaracao){
            				break;
            			}
    				}
        			// The dialog receives the very instance shown in the table, so any edits it
        			// makes land on that row's object directly. The set(i, ...) below puts the
        			// same reference back at the same position.
        			DeclaracaoImportacao clone = declaracao;
            		DeclaracaoImportacaoDialog dialog = new DeclaracaoImportacaoDialog(clone,notaFiscal);
            		if(dialog.open() == Dialog.OK){
            			itemNotaFiscal.getDeclaracoesImportacao().set(i, clone);
            		}else{
            			// On cancel the instance goes to EntityManagerHelper.refresh, because the
            			// dialog may already have changed this shared object.
            			EntityManagerHelper.refresh(clone);
            		}
            		tvDeclaracoes.refresh();	
        		}
        	}
        });
        
        // The content provider is set before setInput at the end of this method.
        // ArrayContentProvider accepts the item's collection directly.
        tvDeclaracoes.setContentProvider(ArrayContentProvider.getInstance());
        
        tableDeclaracoes = tvDeclaracoes.getTable();
        tableDeclaracoes.setLinesVisible(true);
        tableDeclaracoes.setHeaderVisible(true);
        // Horizontal span of 2 matches the two-column grid, so the table fills the full width
        // under both buttons.
        tableDeclaracoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        tableDeclaracoes.setToolTipText("Dê duplo clique para editar a declaração de importação selecionada");
        formToolkit.adapt(tableDeclaracoes, true, true);
        
        TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tvDeclaracoes, SWT.NONE);
        tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider(){
        	@Override
        	public String getText(Object element) {
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) element;
        		return declaracaoImportacao.getNumeroDocumentoDI();
        	}
        });
        
        TableColumn tblclmnNmeroDoDocumento = tvcNumeroDocumento.getColumn();
        tblclmnNmeroDoDocumento.setWidth(171);
        tblclmnNmeroDoDocumento.setText("Número do documento");
        
        TableViewerColumn tvcDataRegistro = new TableViewerColumn(tvDeclaracoes, SWT.NONE);
        tvcDataRegistro.setLabelProvider(new ColumnLabelProvider() {
        	@Override
        	public String getText(Object element) {
        		DeclaracaoImportacao declaracaoImportacao = (DeclaracaoImportacao) element;
        		// A missing date shows a fixed text instead of failing in DateFormat.format(null).
        		if(declaracaoImportacao.getDataDesembraco() != null){
        			// Uses the default locale's date style, so the displayed format depends on
        			// where the program runs.
        			return DateFormat.getDateInstance().format(declaracaoImportacao.getDataDesembraco());
        		}
        		return "Data não informada";
        	}
		});
        TableColumn tblclmnDataDeRegistro = tvcDataRegistro.getColumn();
        tblclmnDataDeRegistro.setWidth(138);
        tblclmnDataDeRegistro.setText("Data de registro");

		// The viewer is bound to the item's own list, not a copy, so the add and remove calls on
		// itemNotaFiscal show up after refresh().
		tvDeclaracoes.setInput(this.itemNotaFiscal.getDeclaracoesImportacao());
    }
	
/**
 * Builds the export tab. Like the import tab, it needs tabFolder and itemNotaFiscal already set.
 */
private void tabItemDeclaracaoExportacao() {
    	
//    	Exibe Tab de declaracao de exportacao
    	TabItem tbtmExportao = new TabItem(tabFolder, SWT.NONE);
        tbtmExportao.setText("Exportação");
        tbtmExportao.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
        
        Composite compositeDeclaracaoExportacao = new Composite(tabFolder, SWT.NONE);
        tbtmExportao.setControl(compositeDeclaracaoExportacao);
        formToolkit.paintBordersFor(compositeDeclaracaoExportacao);
        // One column: the single Adicionar button sits above the table. Removal lives in the
        // context menu.
        compositeDeclaracaoExportacao.setLayout(new GridLayout(1, false));
		
        Button btnAdicionarExportacao = new Button(compositeDeclaracaoExportacao, SWT.NONE);
        btnAdicionarExportacao.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e){
        		DeclaracaoExportacaoDialog dialog = new DeclaracaoExportacaoDialog(itemNotaFiscal);
        		if(dialog.open() == Dialog.OK){
        			DeclaracaoExportacao exportacao = dialog.getDeclaracaoExportacao();
        			// Owner is set before the declaration is added to the item, as on the import
        			// tab.
        			exportacao.setItemNotaFiscal(itemNotaFiscal);
        			itemNotaFiscal.adicionarExportacao(exportacao);
        			// Only refresh here, so new rows appear only if adicionarExportacao changes
        			// the same list that was handed to setInput when the tab was built.
        			tvExportacao.refresh();
        		}
        	}
        });
        formToolkit.adapt(btnAdicionarExportacao, true, true);
        btnAdicionarExportacao.setText("Adicionar");
		btnAdicionarExportacao.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
        tvExportacao = new TableViewer(compositeDeclaracaoExportacao, SWT.BORDER | SWT.FULL_SELECTION);
        tvExportacao.setContentProvider(ArrayContentProvider.getInstance());
        tvExportacao.addDoubleClickListener(new IDoubleClickListener() {
        	public void doubleClick(DoubleClickEvent event) {
				DeclaracaoExportacao exportacao = (DeclaracaoExportacao) SelectionHelper.getObject(tvExportacao.getSelection());
				if(exportacao == null) return;
				DeclaracaoExportacaoDialog dialog = new DeclaracaoExportacaoDialog(exportacao,itemNotaFiscal);
				if(dialog.open() == Dialog.OK){
					itemNotaFiscal.adicionarExportacao(exportacao);
				} else {
					// As with import declarations, the cancelled dialog worked on the table's own
					// instance, so it goes to EntityManagerHelper.refresh.
					EntityManagerHelper.refresh(exportacao);
				}
				tvExportacao.refresh();
        	}
        });
        Table tableExportacao = tvExportacao.getTable();
        tableExportacao.setLinesVisible(true);
        tableExportacao.setHeaderVisible(true);
        tableExportacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        formToolkit.paintBordersFor(tableExportacao);
        
        TableViewerColumn tvcNumeroDrawback = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcNumeroDrawback.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
				// Null and empty both render as a blank cell.
				if(StringUtils.isNotEmpty(exportacao.getNumeroDrawback())){
        			return exportacao.getNumeroDrawback();
        		}
        		return "";
			}
		});
        TableColumn tblclmnNumeroDrawback = tvcNumeroDrawback.getColumn();
        tblclmnNumeroDrawback.setWidth(120);
        tblclmnNumeroDrawback.setText("Numero drawback");
        
        TableViewerColumn tvcNumeroRegistro = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcNumeroRegistro.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		// getNumeroExportacao may be null, and toString would fail on it, so null shows as
        		// blank.
        		if(exportacao.getNumeroExportacao() != null){
        			return exportacao.getNumeroExportacao().toString();
        		}
        		return "";
			}
		});
        TableColumn tblclmnNmeroRegistro = tvcNumeroRegistro.getColumn();
        tblclmnNmeroRegistro.setWidth(100);
        tblclmnNmeroRegistro.setText("Número registro");
        
        TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		if(StringUtils.isNotEmpty(exportacao.getChaveAcessoNfeExportacao())){
        			return exportacao.getChaveAcessoNfeExportacao();
        		}
        		return "";
			}
		});
        TableColumn tblclmnChaveAcessoExportacao = tvcChaveAcesso.getColumn();
        tblclmnChaveAcessoExportacao.setWidth(280);
        tblclmnChaveAcessoExportacao.setText("Chave de Acesso");
        
        TableViewerColumn tvcQuantidade = new TableViewerColumn(tvExportacao, SWT.NONE);
        tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
        	@Override
			public String getText(Object element) {
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) element;
        		if(exportacao.getQuantidadeExportado() != null ){
        			// Default-locale NumberFormat, so grouping and decimal separators follow the
        			// running machine's locale.
        			return NumberFormat.getInstance().format(exportacao.getQuantidadeExportado());
        		}
        		return "";
			}
		});
        TableColumn tblclmnQuantidadeExportada = tvcQuantidade.getColumn();
        tblclmnQuantidadeExportada.setWidth(100);
        tblclmnQuantidadeExportada.setText("Quantidade");
        
        
        Menu menuExportacao = new Menu(tableExportacao);
        tableExportacao.setMenu(menuExportacao);
        
        MenuItem mntmRemoverExportacao = new MenuItem(menuExportacao, SWT.NONE);
        mntmRemoverExportacao.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Removal is offered only through the table's context menu. With no row selected
        		// nothing is removed.
        		DeclaracaoExportacao exportacao = (DeclaracaoExportacao) SelectionHelper.getObject(tvExportacao.getSelection());
        		if(exportacao == null) return;
        		itemNotaFiscal.removerExportacao(exportacao);
        		tvExportacao.refresh();
        	}
        });
        mntmRemoverExportacao.setText("Remover");
        mntmRemoverExportacao.setImage(ImageEnum.ICONE_REMOVER.getImage());
            
        // Same binding as the import tab: the table shows the item's export list itself.
        tvExportacao.setInput(this.itemNotaFiscal.getDeclaracoesExportacao());
	}
}
