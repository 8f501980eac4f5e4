/*
 * Lets the user mark a received cheque as compensated by entering a date, a target account and a
 * note. On OK the cheque is updated, a money movement is created, and the cheque is saved with a
 * history entry. The cheque is shared state: account choices made with F2 or the select button are
 * written into it at once, while status, date and note are written only in okPressed.
 * gerarMovimentacao picks the movement from that account. For a cash account the linked sale
 * movement is reversed and a receivable cash entry is added; any other account gets a bank
 * movement tied to the cheque.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class TrocarChequeRecebidoDialog extends VelvonorDialog {

    private Logger log = Logger.getLogger(TrocarChequeRecebidoDialog.class);

    private ChequeRecebido cheque;

    private Text txtDataTroca;

    /**
     * Holds the date parsed in okPressed. It is null until OK is pressed, and it is reset to null
     * when the text does not parse.
     */
    private Date dataTroca;

    private Text txtConta;

    private Text txtObservacao;

    /**
     * Leaves cheque null, so setCheque must be called before the dialog opens, because
     * createDialogArea and okPressed both dereference it.
     */
    public TrocarChequeRecebidoDialog() {}

    public TrocarChequeRecebidoDialog(final ChequeRecebido cheque) {
        this.cheque = cheque;
    }

    public ChequeRecebido getCheque() {
        return cheque;
    }

    public void setCheque(final ChequeRecebido cheque) {
        this.cheque = cheque;
    }

    public Date getDataTroca() {
        return dataTroca;
    }

    public void setDataTroca(final Date dataTroca) {
        this.dataTroca = dataTroca;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite container = new Composite(area, SWT.NONE);
        // Each row has three cells: a right-aligned label, the input, and then either the account
        // select button or an empty Label filler that keeps the next label in the first column.
        container.setLayout(new GridLayout(3, false));

        final GridData gdContainer = new GridData(GridData.FILL_BOTH);
        gdContainer.heightHint = 11;
        container.setLayoutData(gdContainer);

        final Label lblDataTroca = new Label(container, SWT.NONE);
        lblDataTroca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
            false, 1, 1));
        lblDataTroca.setText("Data Compensação");

        final DateChooserComboAdapter dateChooserDataTroca = new DateChooserComboAdapter(container);
        txtDataTroca = dateChooserDataTroca.getControl();
        txtDataTroca.setTouchEnabled(true);
        final GridData gdTxtDataTroca = new GridData(SWT.LEFT, SWT.CENTER, true,
            false, 1, 1);
        gdTxtDataTroca.widthHint = 94;
        txtDataTroca.setLayoutData(gdTxtDataTroca);
        new Label(container, SWT.NONE);

        final Label lblConta = new Label(container, SWT.NONE);
        lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
            1, 1));
        lblConta.setText("Conta");

        txtConta = new Text(container, SWT.BORDER);
        txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
            1, 1));
        // F2 in the account field opens the same selection dialog as the button. A cancelled
        // selection returns null and leaves both the cheque and the text unchanged.
        txtConta.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {
                if (e.keyCode == SWT.F2) {
                    final Conta contaSelecionada = DialogHelper.openContaSelectionDialog();
                    if (contaSelecionada != null) {
                        cheque.setContaCheque(contaSelecionada);
                        txtConta.setText(contaSelecionada.getCodigoDescricao());
                    }
                }
            }

        });

        final Button btnSelecionarConta = new Button(container, SWT.NONE);
        btnSelecionarConta.setFont(SWTResourceManager.getFont("Segoe UI", 8,
            SWT.ITALIC));
        btnSelecionarConta.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                final Conta contaSelecionada = DialogHelper.openContaSelectionDialog();
                if (contaSelecionada != null) {
                    cheque.setContaCheque(contaSelecionada);
                    txtConta.setText(contaSelecionada.getCodigoDescricao());
                }
            }

        });
        btnSelecionarConta.setImage(ResourceManager.getPluginImage(
            "funcoes/selecionar16.png"));

        final Label lblObservacao = new Label(container, SWT.NONE);
        lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
            false, 1, 1));
        lblObservacao.setText("Observação");

        txtObservacao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI);
        final GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, true, false,
            1, 1);
        gdtext.heightHint = 51;
        txtObservacao.setLayoutData(gdtext);
        new Label(container, SWT.NONE);

        // Pre-fills the field from the cheque, so a cheque that already has an account can be
        // confirmed without choosing one again.
        if (cheque.getContaCheque() != null) {
            txtConta.setText(cheque.getContaCheque().getCodigoDescricao());
        }

        return area;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(510, 345);
    }

    @Override
    protected void okPressed() {
        final ChequeRecebidoService serviceCheque = new ChequeRecebidoService();

        try {
            // If the date text is empty or does not parse, the user is told and the dialog stays
            // open without changing the cheque.
            dataTroca = FormatterHelper.parseDate(txtDataTroca.getText());
        } catch (final ParseException e1) {
            log.error("Erro ao trocar o cheque: " + e1.getMessage(), e1);
            dataTroca = null;
        }
        if (dataTroca == null) {
            MessageHelper.openInformation("Informe uma data de compensação válida.");
            return;
        }

        // Status and date must be set before gerarMovimentacao, which reads getDataCompensado as
        // the movement date, and the status must be set before the default situation is looked up
        // for it below.
        cheque.setStatus(ChequeRecebido.StatusChequeRecebido.COMPENSADO);
        cheque.setDataCompensado(dataTroca);
        // Appends the typed note after a space: an existing "A" plus a typed "B" gives "A B". With
        // no existing note, only the typed text is stored.
        cheque.setObservacao(cheque.getObservacao() != null ? cheque.getObservacao()
            + " " + txtObservacao.getText() : txtObservacao.getText());
        gerarMovimentacao();

        cheque.setSituacao(new SituacaoChequeService().getSituacaoPadrao(cheque.getStatus()));
        // The cheque is saved only after its movement has been generated, and the history entry is
        // registered after the save with a null second argument.
        serviceCheque.salvar(cheque);

        new HistoricoMovimentacaoChequeService().registrarHistorico(cheque,
            null);
        MessageHelper.openInformation("Cheque trocado com sucesso!");

        super.okPressed();
    }

    /**
     * Creates the money movement for this compensation in whichever account is currently set on
     * the cheque, branching on whether that account is the cash account.
     */
    private void gerarMovimentacao() {
        final Conta contaBaixa = cheque.getContaCheque();

        if (CaixaHelper.isContaCaixa(contaBaixa)) {
            final MovimentacaoCaixaService serviceCaixa = new MovimentacaoCaixaService();

            // estorna a movimentação de caixa vinculada ao cheque
            estornarMovimentacaoVenda();

            // For numConta 123 this gives "Troca do cheque pré-datado 123." when preDatado is set,
            // and "Troca do cheque  123." with a double space when it is null.
            final String motivo = "Troca do cheque " + (cheque.getPreDatado() != null ? "pré-datado "
                : " ") + cheque.getNumConta() + ".";

            // The new cash entry carries the full cheque value, dated on the compensation date set
            // in okPressed.
            serviceCaixa.gerarMovimentacaoContaReceber(motivo,
                cheque.getValor(), cheque.getDataCompensado(), null, null,
                FormaPagamentoEnum.CHEQUE);
        } else {
            final MovimentacaoBancariaService serviceMovimentacao = new MovimentacaoBancariaService();
            // Bank path: builds a new movement linked to the cheque, its client, the chosen
            // account and the logged company, valued at the full cheque amount.
            final MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
            movimentacaoBancaria.setTipoMovimentacao("C");
            movimentacaoBancaria.setDataMovimentacao(cheque.getDataCompensado());
            movimentacaoBancaria.setObservacao("Depósito de cheque "
                + (cheque.getPreDatado() != null ? "pré-datado " : " ")
                + cheque.getNumConta() + ".");
            movimentacaoBancaria.setOrigem(OrigemMovimentacaoBancariaEnum.CHEQUE_COMPENSADO);
            movimentacaoBancaria.setTipoMovimentacao("C");
            movimentacaoBancaria.setTipoPagamento(1);
            movimentacaoBancaria.setClienteFornecedor(cheque.getCliente());
            movimentacaoBancaria.setConta(contaBaixa);
            movimentacaoBancaria.setChequeRecebido(cheque);
            movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
            movimentacaoBancaria.setValor(cheque.getValor());

            // The service holds the movement as state, so it must be set before salvar, which
            // takes no argument.
            serviceMovimentacao.setMovimentacaoBancaria(movimentacaoBancaria);

            serviceMovimentacao.salvar();
        }
    }

    /**
     * Looks up the cash movement recorded for this cheque and, if one exists, reverses it for that
     * movement's own stored value. When none is found, nothing is reversed.
     */
    private void estornarMovimentacaoVenda() {
        final MovimentacaoCaixaService service = new MovimentacaoCaixaService();
        final MovimentacaoCaixa mov = service.findByContaChequeRecebido(cheque);
        if (mov != null) {
            service.gerarEstornoContaReceber(
                mov,
                "Referente a saída para troca do cheque Nº "
                    + cheque.getNumero() + " no caixa.", mov.getValor(), null,
                null);
        }
    }

    @Override
    public String getTitleDialog() {
        return "Depositar/trocar cheque recebido";
    }

    @Override
    public String getMessageDialog() {
        return "Informe os dados da compensação do cheque";
    }

    @Override
    public Image getImageDialog() {
        return ResourceManager.getPluginImage("cheque/cheque32.png");
    }

}
