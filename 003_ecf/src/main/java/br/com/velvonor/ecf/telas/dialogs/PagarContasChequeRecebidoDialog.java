/*
 * Lets the user pay one or more accounts payable with a received cheque and records the payment.
 * The dialog area binds a table to the contasPagar list. The add and remove buttons change that
 * list and then call atualizarValorTotal, which keeps totalContas and the shown totals in step,
 * and a context menu marks one account for reparcel. On OK, okPressed compares the cheque value
 * with the single account's value, or with totalContas, and then settles exactly, settles and
 * opens a new account for the shortfall, or settles and records the change (troco) as a cash
 * movement. baixarConta pays a single account and baixarContas a group, and both mark the cheque
 * REPASSADO, save it and log its history.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The cheque is held by service and read through service.getChequeRecebido() by the totals and by
 * each payment method. The accounts being paid live in contasPagar, and their sum lives in
 * totalContas.
 */
public class PagarContasChequeRecebidoDialog extends VelvonorDialog {
  
  /**
   * Built on the default display; used to create the titled section and to adapt the labels and
   * texts inside it.
   */
  protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  /**
   * The table's input, changed in place, so a refresh() is enough to show additions and removals.
   * It is also the source of the totals and of what okPressed pays.
   */
  private List<ContaPagarReceber> contasPagar = Lists.newArrayList();
  private ChequeRecebidoService service = new ChequeRecebidoService();
  private ContasAgrupadasService contasAgrupadasService = new ContasAgrupadasService();
  /**
   * Created anew at the start of every okPressed. baixarConta, baixarContas and criarContaNova all
   * call it, so they can only run after that point.
   */
  private ContaPagarReceberViewModel contaPagarReceberViewModel;
  /**
   * Created only in the troco branches of okPressed, just before the change is recorded as a cash
   * movement.
   */
  private MovimentacaoCaixaService serviceMovCaixa;
  /**
   * Sum of the values in contasPagar, recomputed by atualizarValorTotal after each add or remove.
   * okPressed, baixarContas and agruparContas read it without recomputing, so any new way of
   * changing the list must also call atualizarValorTotal.
   */
  BigDecimal totalContas = BigDecimal.ZERO;
  private TableViewer tvContasPagar;
  private Button btnAdicionarConta;
  private Text txtTotalContas;
  private MenuItem mntmReparcelar;
  private Text txtObservacoes;
  private Text txtEntreguePara;
  private Text txtTotalReparcelar;

  /**
   * Hands no cheque to the service, while createDialogArea and every payment step read the cheque
   * from service.getChequeRecebido().
   */
  public PagarContasChequeRecebidoDialog() {
    super();
  }
  
  /**
   * Stores the cheque in the service for all later reads and copies the style of the helper's
   * modal shell onto this dialog.
   */
  public PagarContasChequeRecebidoDialog(ChequeRecebido cheque) {
    service.setChequeRecebido(cheque);
    setShellStyle(ShellHelper.getModalShell().getStyle());
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(area, SWT.NONE);
    container.setLayout(new GridLayout(4, false));
    GridData gdContainer = new GridData(GridData.FILL_BOTH);
    // Height hint for the outer container, which fills both directions inside the default dialog
    // area.
    gdContainer.heightHint = 314;
    container.setLayoutData(gdContainer);
    
    Section sctnContas = formToolkit.createSection(container, ExpandableComposite.TITLE_BAR);
    // Spans all four columns of the container so the section takes the full width.
    sctnContas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
    formToolkit.paintBordersFor(sctnContas);
    sctnContas.setText("Contas a pagar");
    sctnContas.setExpanded(true);
    
    Composite compositeContas = formToolkit.createComposite(sctnContas, SWT.NONE);
    formToolkit.paintBordersFor(compositeContas);
    sctnContas.setClient(compositeContas);
    // Five columns: the add button takes the first and the table the other four over two rows.
    // Each totals row pads the first three columns with empty labels so that its label and value
    // fill the last two.
    compositeContas.setLayout(new GridLayout(5, false));
    
    btnAdicionarConta = new Button(compositeContas, SWT.NONE);
    btnAdicionarConta.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Passes the current list to the selection dialog and appends whatever comes back. A
            // null or empty result leaves the list unchanged, but the totals are recomputed either
            // way.
            List<ContaPagarReceber> contas = DialogHelper.openSelecaoContasPagar(contasPagar);
            if(contas != null && !contas.isEmpty()){
               for(ContaPagarReceber conta : contas){
                  contasPagar.add(conta);
               }
               tvContasPagar.refresh();
            }
            atualizarValorTotal();
        }
    });
    btnAdicionarConta.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
    tvContasPagar = new TableViewer(compositeContas, SWT.BORDER | SWT.FULL_SELECTION);
    Table tableContasPagas = tvContasPagar.getTable();
    tableContasPagas.setLinesVisible(true);
    tableContasPagas.setHeaderVisible(true);
    // ArrayContentProvider over the same list object, so in-place edits to contasPagar appear
    // after refresh().
    tvContasPagar.setContentProvider(ArrayContentProvider.getInstance());
    tvContasPagar.setInput(contasPagar);
    
    GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 2);
    gdTableContasRecebidas.widthHint = 408;
    gdTableContasRecebidas.heightHint = 117;
    tableContasPagas.setLayoutData(gdTableContasRecebidas);
    
    TableViewerColumn tvcDescricao = new TableViewerColumn(tvContasPagar, SWT.NONE);
    tvcDescricao.setLabelProvider(new ColumnLabelProvider(){

        @Override
        public String getText(Object element) {
            // Every element is a ContaPagarReceber, so the cast holds for anything put into
            // contasPagar.
            return ((ContaPagarReceber) element).getTipoDescricaoValor();
        }
    });
    TableColumn tblclmnDescricao = tvcDescricao.getColumn();
    tblclmnDescricao.setWidth(500);
    tblclmnDescricao.setText("Descrição");
    TableViewerColumn tvcReparcelamento = new TableViewerColumn(tvContasPagar, SWT.NONE);
    tvcReparcelamento.setLabelProvider(new ColumnLabelProvider(){

        @Override
        public String getText(Object element) {
            // Shows "Reparcelar" only for the account marked through the context menu; all others
            // show an empty cell.
            if(((ContaPagarReceber) element).isReparcelar())
            	return "Reparcelar";
            return "";
        }
    });
    TableColumn tblclmnReparcelamento = tvcReparcelamento.getColumn();
    tblclmnReparcelamento.setText("Status");
    tblclmnReparcelamento.setWidth(80);
    
    // Context menu on the table, holding the reparcel action.
    Menu menuContas = new Menu(tableContasPagas);
    tableContasPagas.setMenu(menuContas);
    
    mntmReparcelar = new MenuItem(menuContas, SWT.NONE);
    mntmReparcelar.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Marks the selected account for reparcel. In okPressed, when several accounts exceed
            // the cheque, the first marked account becomes the origin of the new account and is
            // paid less by the excess. If SelectionHelper returns null, nothing changes.
            ContaPagarReceber contaSelecionada = (ContaPagarReceber) SelectionHelper.getObject(tvContasPagar.getSelection());
            if(contaSelecionada != null){
                 contaSelecionada.setReparcelar(true);
                 // Once used, the item stays disabled for the life of the dialog, so only one
                 // account can be marked.
                 mntmReparcelar.setEnabled(false);
                 tvContasPagar.refresh();
                 txtTotalReparcelar.setText("R$0,00");
            }
            
        }
    });
    mntmReparcelar.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
    mntmReparcelar.setText("Reparcelar");
    
    Button btnRemoverConta = new Button(compositeContas, SWT.NONE);
    // Sits in the first column of the table's second row, below the add button.
    btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
    btnRemoverConta.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // removerConta updates the list and the reparcel total; atualizarValorTotal then
            // refreshes totalContas, its text and the add button's enabled state.
            removerConta();
            atualizarValorTotal();
        }
    });
    btnRemoverConta.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
    // Fillers for columns one to three, so the cheque label and value land in columns four and
    // five.
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    
    Label lblTotalCheque = new Label(compositeContas, SWT.NONE);
    lblTotalCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    lblTotalCheque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
    lblTotalCheque.setText("Valor do cheque:");
    
    Text txtTotalCheque = new Text(compositeContas, SWT.BORDER);
    txtTotalCheque.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    GridData gdtxtTotalCheque = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gdtxtTotalCheque.widthHint = 120;
    txtTotalCheque.setLayoutData(gdtxtTotalCheque);
    txtTotalCheque.setEnabled(false);
    // Formatted with ICU's currency instance for the default locale. It is set only once, because
    // nothing in this dialog changes the cheque value.
    txtTotalCheque.setText(DecimalFormat.getCurrencyInstance().format(service.getChequeRecebido().getValor()));
    
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    Label lblTotalContas = new Label(compositeContas, SWT.NONE);
    lblTotalContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    lblTotalContas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
    lblTotalContas.setText("Total contas:");
    
    txtTotalContas = new Text(compositeContas, SWT.BORDER);
    txtTotalContas.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    txtTotalContas.setEnabled(false);
    GridData gdTxtTotalContas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gdTxtTotalContas.widthHint = 120;
    txtTotalContas.setLayoutData(gdTxtTotalContas);
    // Shows zero at first, since totalContas starts at BigDecimal.ZERO and the list starts empty.
    txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(totalContas));
    
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    new Label(compositeContas, SWT.NONE);
    Label lblTotalReparcelar = new Label(compositeContas, SWT.NONE);
    lblTotalReparcelar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblTotalReparcelar.setText("Total reparcelar:");
    lblTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    formToolkit.adapt(lblTotalReparcelar, true, true);
    
    txtTotalReparcelar = new Text(compositeContas, SWT.BORDER);
    // Starts at zero. Later it is written by atualizarValorTotal and removerConta when the
    // accounts exceed the cheque.
    txtTotalReparcelar.setText("R$0,00");
    txtTotalReparcelar.setFont(SWTResourceManager.getFont("Ubuntu", 11, SWT.BOLD));
    txtTotalReparcelar.setEnabled(false);
    txtTotalReparcelar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(txtTotalReparcelar, true, true);
    
    Label lblEntreguePara = new Label(compositeContas, SWT.NONE);
    lblEntreguePara.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    formToolkit.adapt(lblEntreguePara, true, true);
    lblEntreguePara.setText("Entregue para");
    
    // Its text becomes the cheque's "para" field when any payment is saved.
    txtEntreguePara = new Text(compositeContas, SWT.BORDER);
    txtEntreguePara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    formToolkit.adapt(txtEntreguePara, true, true);
    
    Label lblObservacoes = new Label(compositeContas, SWT.NONE);
    lblObservacoes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    formToolkit.adapt(lblObservacoes, true, true);
    lblObservacoes.setText("Observações");
    
    // Its text is appended to the cheque's existing observation, after a space, when any payment
    // is saved.
    txtObservacoes = new Text(compositeContas, SWT.BORDER | SWT.MULTI | SWT.WRAP);
    GridData gdtxtObservacoes = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
    gdtxtObservacoes.heightHint = 61;
    txtObservacoes.setLayoutData(gdtxtObservacoes);
    formToolkit.adapt(txtObservacoes, true, true);
    
    return area;
  }

  /**
   * Sums the account values, shows the sum, and shows the excess over the cheque as the reparcel
   * total. For example, with a cheque of 100 and accounts of 60 and 70, the total is 130, the
   * reparcel total is 30 and adding is disabled. Each account's value must be non-null, or
   * BigDecimal.add throws.
   */
  private void atualizarValorTotal() {
      totalContas = BigDecimal.ZERO;
      for(ContaPagarReceber conta : contasPagar){
          totalContas = totalContas.add(conta.getValor());
      }
      txtTotalContas.setText(DecimalFormat.getCurrencyInstance().format(totalContas));
      // Writes the reparcel total only when the accounts exceed the cheque. A total at or below
      // the cheque leaves the text as it was; removerConta resets it after a removal.
      if(totalContas.compareTo(service.getChequeRecebido().getValor()) > 0){
         txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance().format(totalContas.subtract(service.getChequeRecebido().getValor())));
      }
      // Adding stops once the accounts cover the cheque, equality included, and starts again when
      // a removal drops the total below it.
      if(totalContas.compareTo(service.getChequeRecebido().getValor()) >= 0)
          btnAdicionarConta.setEnabled(false);
      else
          btnAdicionarConta.setEnabled(true);
      
    
  }
  
  @Override
  protected Point getInitialSize() {
      // Fixed starting size of 650 by 565 pixels.
      return new Point(650, 565);
  }

  @Override
  protected void okPressed() {
      // Rebuilt on each press, because a press can end early and be repeated.
      contaPagarReceberViewModel = new ContaPagarReceberViewModel();
      // Each early return skips super.okPressed, so the dialog stays open and the user can adjust
      // the list.
      if(contasPagar.isEmpty()){
           setErrorMessage("Selecione pelo uma conta a receber!");
           return;
      }
      // Single account: its own value is compared with the cheque, and totalContas and the
      // reparcel mark play no part.
      if(contasPagar.size() == 1){
          ContaPagarReceber contaBaixar = contasPagar.get(0);
          // An exact match pays the account the full cheque value, with neither a new account nor
          // troco.
          if(contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) == 0){
              contaBaixar.setValorPago(service.getChequeRecebido().getValor());
              baixarConta(contaBaixar);
              contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
          }else if(contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) > 0){
              // Declining the confirmation shows an error notification and leaves everything
              // unsaved.
              if(!MessageHelper.openConfirm("Valor do cheque insuficiente para baixar conta, deseja gerar outra conta com o restante não baixado?")){
                  NotifierHelper.notifyErro("Ocorreu um erro", "Valor do cheque insuficiente para baixar conta selecionada.");
                  return;
              }
              criarContaNova(contaBaixar, null);
              contaBaixar.setValorPago(service.getChequeRecebido().getValor());
              baixarConta(contaBaixar);
              contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
             
          }else if(contaBaixar.getValor().compareTo(service.getChequeRecebido().getValor()) < 0){
              if(!MessageHelper.openConfirm("Valor do cheque é maior que o valor da conta.\nDeseja resgatar o troco do valor restante do cheque?")){
                  NotifierHelper.notifyErro("Ocorreu um erro", "Valor do cheque maior que a conta selecionada. Selecione outra conta ou devolva o troco!");
                  return;
              }
              String obs = new StringBuilder().append("Troco referente ao pagamento de conta Nº ")
                      .append(contaBaixar.getNumeroDocumento()).append(" com cheque ")
                      .append(service.getChequeRecebido().getNumero()).append(" cujo valor é maior que o valor da conta.").toString();
              contaBaixar.setTroco(service.getChequeRecebido().getValor().subtract(contaBaixar.getValor()));
              contaBaixar.setValorPago(service.getChequeRecebido().getValor());
              baixarConta(contaBaixar);
              // After saving, the account is reloaded by id, and the reloaded account supplies the
              // troco and the link for the cash movement and the receipt.
              contaBaixar = contaPagarReceberViewModel.find(contaBaixar.getId());
              serviceMovCaixa = new MovimentacaoCaixaService();
              serviceMovCaixa.gerarMovimentacaoReceberTroco(obs, contaBaixar.getTroco(), contaBaixar, null);
              contaPagarReceberViewModel.gerarRecibo(contaBaixar, null);
          }
      }else if(contasPagar.size() > 1){
          // Several accounts must share one client or supplier. On a mismatch the check has
          // already notified the user, and the dialog stays open.
          if(!verificarContasMesmoCliente().isOK())
              return;
          // An exact total pays every account in full through baixarContas, with a null troco. The
          // receipt is then built from the grouped record.
          if(totalContas.compareTo(service.getChequeRecebido().getValor()) == 0){
             baixarContas(contasPagar, null);
             contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
          }else if(totalContas.compareTo(service.getChequeRecebido().getValor()) > 0){
             ContaPagarReceber contaOrigem = null;
             for(ContaPagarReceber c : contasPagar){
                 if(c.isReparcelar()){
                     contaOrigem = c;
                     break;
                 }
             }
             if(contaOrigem == null){
                 NotifierHelper.notifyErro("Ocorreu um erro", "Selecione uma das contas para ser reparcelada");
                 return;
             }
             // For example, with a cheque of 100 and accounts of 60 and 70, where 70 is marked,
             // this creates a new account of 130 minus 100, which is 30.
             criarContaNova(contaOrigem, totalContas);
             // Runs after criarContaNova; baixarContas pays the marked account its value minus the
             // excess, so the excess only exists as the new account.
             baixarContas(contasPagar, null);
             contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
          }else if(totalContas.compareTo(service.getChequeRecebido().getValor()) < 0){
              if(!MessageHelper.openConfirm("O valor do cheque é maior que o valor total das contas.\nDeseja resgatar o troco do valor restante do cheque?")){
                  NotifierHelper.notifyErro("Ocorreu um erro", "Valor do cheque maior que a contas selecionadas. Selecione outra conta ou resgate o troco!");
                  return;
              }
              BigDecimal troco = service.getChequeRecebido().getValor().subtract(totalContas);
              baixarContas(contasPagar, troco);
              String obs = new StringBuilder().append("Troco referente ao pagamento de contas, com cheque ").append(service.getChequeRecebido().getNumConta())
                      .append(" cujo valor é maior que o valor das contas.").toString();
              serviceMovCaixa = new MovimentacaoCaixaService();
              serviceMovCaixa.gerarMovimentacaoReceberTroco(obs, contasAgrupadasService.getContasAgrupadas().getTroco(), null, contasAgrupadasService.getContasAgrupadas());
              contaPagarReceberViewModel.gerarRecibo(null, contasAgrupadasService.getContasAgrupadas());
          }
      }
      // Reached only after one of the payment branches has run; closes the dialog with the OK
      // result.
      super.okPressed();
  }
  
  
  
  @Override
  protected void cancelPressed() {
    // Clears the reparcel mark on every listed account, so cancelling leaves none of them still
    // carrying it.
    for(ContaPagarReceber conta : contasPagar)
           conta.setReparcelar(false);
      super.cancelPressed();
  }

  /**
   * Compares every ordered pair of accounts, including each account with itself, and stops at the
   * first mismatch after notifying the user. For example, clients A, A and B fail at the pair (A,
   * B). An account with a null client is skipped as the first of a pair, but a non-null client
   * compared with a null one fails.
   */
  private IStatus verificarContasMesmoCliente() {
      for(int i = 0; i < contasPagar.size(); i++){
          for(int j = 0; j < contasPagar.size(); j++){
              if(contasPagar.get(i).getClienteFornecedor() != null && !contasPagar.get(i).getClienteFornecedor().equals(contasPagar.get(j).getClienteFornecedor())){
                  NotifierHelper.notifyErro("Ocorreu um erro","Não é possível baixar as contas. As contas devem ser do mesmo cliente/fornecedor.");
                  return Status.CANCEL_STATUS;
              }
          }
      }
      return Status.OK_STATUS;
}

/**
 * Relies on totalContas being current and on contaPagarReceberViewModel already being built by
 * okPressed. troco is null unless the cheque exceeds the total.
 */
private void baixarContas(List<ContaPagarReceber> contas, BigDecimal troco) {
      DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
      // Every account is marked as paid in full here, except the one marked for reparcel when the
      // cheque falls short, which is paid its value minus the shortfall that lives in the reparcel
      // account; that difference is stored as discount. A surplus lives in troco.
      for(ContaPagarReceber conta : contas){
          conta.setDataPagamento(new Date());
          conta.setValorPago(conta.getValor());
          // Worked case: a cheque of 100 and accounts of 60 and 70, with 70 marked, give an excess
          // of 30. The marked account is paid 40 and the other 60, which together match the
          // cheque.
          if(conta.isReparcelar() && totalContas.compareTo(service.getChequeRecebido().getValor()) > 0)
              conta.setValorPago(conta.getValor().subtract(totalContas.subtract(service.getChequeRecebido().getValor())));
          conta.setChequeRecebido(service.getChequeRecebido());
          // Only accounts linked to a note duplicate get a payment record. It holds the amount
          // paid, any amount short of the value as discount (30 in the case above), any amount
          // above the value as juros, and zero otherwise.
          if(conta.getDuplicataNota() != null){
              DuplicataPagaNota dpn = new DuplicataPagaNota();
              dpn.setDuplicata(conta.getDuplicataNota());
              dpn.setDataPagamento(new Date());
              dpn.setValorRecebido(conta.getValorPago());
              if(conta.getValorPago().compareTo(conta.getValor()) < 0)
                  dpn.setValorDesconto(conta.getValor().subtract(conta.getValorPago()));
              else
                  dpn.setValorDesconto(BigDecimal.ZERO);
              if(conta.getValorPago().compareTo(conta.getValor()) > 0)
                  dpn.setValorJuros(conta.getValorPago().subtract(conta.getValor()));
              else
               dpn.setValorJuros(BigDecimal.ZERO);
              serviceDpn.salvar(dpn);
          }
          
      }
      
      // Grouping runs after the loop because agruparContas reads each account's valorPago and
      // dataPagamento, which are set above. The group is saved before the accounts that point to
      // it.
      contasAgrupadasService.setContasAgrupadas(agruparContas(troco));
      contasAgrupadasService.salvar();
      // Points each account at the group held by the service after its save.
      for(ContaPagarReceber conta : contas){
         conta.setContaAgrupada(contasAgrupadasService.getContasAgrupadas());
      }
      // The accounts are saved only after the group, so they are stored with their link to it.
      contaPagarReceberViewModel.salvar(contas);
      
      service.getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.REPASSADO);
      service.getChequeRecebido().setPara(txtEntreguePara.getText());
      // Joins the existing observation and the typed text with a space, so "A" and "B" give "A B".
      // A null observation is replaced by the typed text alone.
      service.getChequeRecebido().setObservacao(service.getChequeRecebido().getObservacao() != null ? 
    		    new StringBuilder().append(service.getChequeRecebido().getObservacao()).append(" ").append(txtObservacoes.getText()).toString() :
    		    txtObservacoes.getText());
      // The situation is the default one the service gives for the REPASSADO status.
      service.getChequeRecebido().setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.REPASSADO));
      service.salvar();
      // The history entry is written after the cheque is saved, so it records the cheque in its
      // final state.
      new HistoricoMovimentacaoChequeService().registrarHistorico(service.getChequeRecebido(), null);
      MessageHelper.openInformation("Contas baixadas com sucesso!");
      
  }

/**
 * The caller must set valorPago first, because the duplicate record and its discount or juros are
 * taken from it. For example, a value of 80 paid 100 records juros of 20 and no discount.
 */
private void baixarConta(ContaPagarReceber contaBaixar) {
  if(contaBaixar.getDuplicataNota() != null){
      DuplicataPagaNotaService serviceDpn = new DuplicataPagaNotaService();
      DuplicataPagaNota dpn = new DuplicataPagaNota();
      dpn.setDuplicata(contaBaixar.getDuplicataNota());
      dpn.setDataPagamento(new Date());
      dpn.setValorRecebido(contaBaixar.getValorPago());
      if(contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) < 0)
          dpn.setValorDesconto(contaBaixar.getValor().subtract(contaBaixar.getValorPago()));
      else
          dpn.setValorDesconto(BigDecimal.ZERO);
      if(contaBaixar.getValorPago().compareTo(contaBaixar.getValor()) > 0)
          dpn.setValorJuros(contaBaixar.getValorPago().subtract(contaBaixar.getValor()));
      else
       dpn.setValorJuros(BigDecimal.ZERO);
      serviceDpn.salvar(dpn);
  }
  // With an existing observation X and a cheque with no pre-dated date, the result is "X -
  // Pagamento efetuado por cheque. " followed by the cheque number. A null observation drops the
  // "X - " part.
  contaBaixar.setObservacao(new StringBuilder().append(contaBaixar.getObservacao() != null ? contaBaixar.getObservacao() + " - " : "")
          		            .append("Pagamento efetuado por cheque")
          		            .append(service.getChequeRecebido().getPreDatado() != null ? " pré-datado. " : ". ")
          		            .append(service.getChequeRecebido().getNumero()).toString());
  contaBaixar.setDataPagamento(new Date());
  contaBaixar.setChequeRecebido(service.getChequeRecebido());
  // The account is saved before the cheque is updated. The cheque then gets the same REPASSADO
  // status, recipient, observation and history as in baixarContas.
  contaPagarReceberViewModel.salvar(contaBaixar);
  service.getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.REPASSADO);
  service.getChequeRecebido().setPara(txtEntreguePara.getText());
  service.getChequeRecebido().setObservacao(service.getChequeRecebido().getObservacao() != null ? 
		                    new StringBuilder().append(service.getChequeRecebido().getObservacao()).append(" ").append(txtObservacoes.getText()).toString() :
		                    txtObservacoes.getText());  
  service.getChequeRecebido().setSituacao(new SituacaoChequeService().getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido.REPASSADO));
  service.salvar();
  new HistoricoMovimentacaoChequeService().registrarHistorico(service.getChequeRecebido(), null);
  MessageHelper.openInformation("Cheque repassado e conta baixada com sucesso!");
}

  /**
   * The table has no SWT.MULTI style, so only one account can be selected, and that account is the
   * one removed.
   */
  protected void removerConta() {
      IStructuredSelection selecao = (IStructuredSelection) tvContasPagar.getSelection();
      if(selecao.isEmpty()){
          MessageHelper.openInformation("Nenhuma conta selecionado!");
          return;
      }
          
      ContaPagarReceber conta = (ContaPagarReceber) selecao.getFirstElement();
      contasPagar.remove(conta);
      // Resets the same list as input before refreshing, which redraws the table from the
      // shortened list.
      tvContasPagar.setInput(contasPagar);
      tvContasPagar.refresh();
      

      // Sums the remaining values here, since totalContas is only refreshed by the listener after
      // this method returns.
      BigDecimal valorContas = BigDecimal.ZERO;
      for(ContaPagarReceber contaPagarReceber : contasPagar){
          valorContas = valorContas.add(contaPagarReceber.getValor());
      }
      // With a cheque of 100, a remaining 60 shows R$0,00, while a remaining 60 plus 70 shows 30.
      if(valorContas.compareTo(service.getChequeRecebido().getValor()) <= 0)
          txtTotalReparcelar.setText("R$0,00");
      else
          txtTotalReparcelar.setText(DecimalFormat.getCurrencyInstance().format(valorContas.subtract(service.getChequeRecebido().getValor())));
      
}
  
  /**
   * Builds the group from contasPagar. Company, client, type, contaBaixa, date and receipt number
   * are overwritten on each pass, so the last account's values win, while valorTotalPago keeps
   * adding up. For example, payments of 40 and 60 give 100. The observation is taken from the last
   * account that has one.
   */
  private ContasAgrupadas agruparContas(BigDecimal troco){
      ContasAgrupadas contasAgrupada = new ContasAgrupadas();
      BigDecimal valorTotalPago = BigDecimal.ZERO;
      for(ContaPagarReceber conta : contasPagar){
          contasAgrupada.setEmpresa(conta.getEmpresa());
          contasAgrupada.setClienteFornecedor(conta.getClienteFornecedor());
          contasAgrupada.setTipo(conta.getTipo());
          contasAgrupada.setContaBaixa(conta.getContaBaixa());
          contasAgrupada.setDataBaixa(conta.getDataPagamento());
          valorTotalPago = valorTotalPago.add(conta.getValorPago());
          contasAgrupada.setValorTotalPago(valorTotalPago);
          // The account total is the sum of the account values, kept in totalContas.
          contasAgrupada.setValorTotalContas(totalContas);
          contasAgrupada.setNumeroRecibo(conta.getNumeroRecibo());
          if(conta.getObservacao() != null)
              contasAgrupada.setObservacao(conta.getObservacao());
          // Links each account to this new group object; baixarContas later relinks them to the
          // group as saved.
          conta.setContaAgrupada(contasAgrupada);
      }
      // Adds the cheque description to the group's observation, after " - " if one was already
      // taken from the accounts.
      contasAgrupada.setObservacao(new StringBuilder().append(contasAgrupada.getObservacao() != null ? contasAgrupada.getObservacao() + " - " : "")
              .append("Pagamento de conta com cheque ")
              .append(service.getChequeRecebido().getPreDatado() != null ? "pré-datado. " : ". ")
              .append(service.getChequeRecebido().getNumValorData()).toString());
      // Null in the exact and excess cases; set only when the cheque exceeds the accounts.
      contasAgrupada.setTroco(troco);
      contasAgrupada.setContas(contasPagar);
      return contasAgrupada;
  }
  
  /**
   * Opens a new account for what the cheque leaves unpaid, copying the source account's data. With
   * a null valorTotal the value is the account's value minus the cheque, so 150 and 100 give 50.
   * Otherwise it is valorTotal minus the cheque, so 130 and 100 give 30. It is saved at once,
   * before any payment, and contaBaixar.getOrigem() must be non-null.
   */
  private void criarContaNova(ContaPagarReceber contaBaixar, BigDecimal valorTotal){
        ContaPagarReceber contaNova = new ContaPagarReceber();
        // Due on the day it is created.
        contaNova.setDataVencimento(new Date());
        contaNova.setClienteFornecedor(contaBaixar.getClienteFornecedor());
        contaNova.setContaAgrupada(contaBaixar.getContaAgrupada());
        contaNova.setDescricaoConta(contaBaixar.getDescricaoConta());
        contaNova.setDtEmissaoNfe(contaBaixar.getDtEmissaoNfe());
        contaNova.setDtEmissaoBoleto(contaBaixar.getDtEmissaoBoleto());
        contaNova.setEmpresa(contaBaixar.getEmpresa());
        contaNova.setNatureza(contaBaixar.getNatureza());
        contaNova.setNossoNumero(contaBaixar.getNossoNumero());
        contaNova.setNumeroNfe(contaBaixar.getNumeroNfe());
        contaNova.setObservacao(new StringBuilder().append("Conta gerada pois valor do cheque pago ").append(service.getChequeRecebido().getNumero())
               .append(" é insuficiente para quitar a conta ").append(contaBaixar.getTipoDescricaoValor()).toString());
        // The origin is looked up again by its description through OrigemService, not copied as
        // the same object.
        contaNova.setOrigem(new OrigemService().findByDescricao(contaBaixar.getOrigem().getDescricao()));
        contaNova.setGrupoDespesaReceita(contaBaixar.getGrupoDespesaReceita());
        contaNova.setTipo(contaBaixar.getTipo());
        if(valorTotal != null)
            contaNova.setValor(valorTotal.subtract(service.getChequeRecebido().getValor()));
        else
            contaNova.setValor(contaBaixar.getValor().subtract(service.getChequeRecebido().getValor()));
        contaNova.setParametroBoleto(contaBaixar.getParametroBoleto());
        // Takes the next document number from the view model, so okPressed must have built it
        // first.
        contaNova.setNumeroDocumento(contaPagarReceberViewModel.getProximoNumDocumento());
        contaNova.setNrParcela(1);
    	// Links the new account to the source account, and it is numbered as parcel 1.
    	contaNova.setContaOrigemReparcelamento(contaBaixar);
        contaPagarReceberViewModel.salvar(contaNova);
  } 

                 

  /**
   * Title, message and icon are supplied through these overrides; the icon is loaded from the
   * plugin's cheque images.
   */
  @Override
  public String getTitleDialog() {
      return "Pagar conta com cheque";
  }

  @Override
  public String getMessageDialog() {
      return "Selecione a(s) conta(s) que deseja pagar com o cheque recebido";
  }

  @Override
  public Image getImageDialog() {
      return ResourceManager.getPluginImage("cheque/cheque32.png");
  }
}
