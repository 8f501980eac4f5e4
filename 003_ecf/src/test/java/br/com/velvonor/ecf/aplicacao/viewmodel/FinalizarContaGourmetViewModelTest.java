/*
 * Three view-model tests. The first posts a surcharge on a gourmet bill whose items are already
 * picked, then takes it back, and checks how it is shared out and cleared. The second validates a
 * new paid nota fiscal whose total was never set. The third cancels the purchase-order e-mail job
 * while it runs. The class-level hooks start the shared test program once for all three tests and
 * stop it after the last one.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.velvonor.ecf.ProgramaTeste;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ItemContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A payment with a surcharge, removed again in FinalizarContaGourmetDialog: the surcharge is taken back from the items.
 */
public class FinalizarContaGourmetViewModelTest {

	/**
	 * Runs once before the first test, so every test here shares one started program. The sair
	 * hook below closes that program after the last test.
	 */
	@BeforeClass
	public static void iniciar() throws Exception {
		ProgramaTeste.iniciar();
	}

	@AfterClass
	public static void sair() throws Exception {
		ProgramaTeste.sair();
	}

	@Test
	public void acrescimoDoPagamentoRemovidoSaiDeTodosOsItens() {
		// The two items sum to 200. Any surcharge is expected to be split in proportion to each
		// item's share of that sum.
		ItemContaGourmet item150 = new ItemContaGourmet();
		item150.setValorTotal(new BigDecimal("150.00"));
		ItemContaGourmet item50 = new ItemContaGourmet();
		item50.setValorTotal(new BigDecimal("50.00"));
		ContaGourmet conta = new ContaGourmet();
		// as FinalizarContaGourmetDialog opens with the items picked
		FinalizarContaGourmetViewModel viewModel = new FinalizarContaGourmetViewModel(conta);
		viewModel.setItensSelecionados(Arrays.asList(item150, item50));
		// The returned list is thrown away. The test depends only on the call having been made
		// before the surcharge is posted.
		viewModel.getProdutosAtivos();

		// A surcharge of 10.00 split 150:50 gives 10 × 150/200 = 7.50 and 10 × 50/200 = 2.50.
		viewModel.lancarJuros(new BigDecimal("10.00"));
		// The checks use compareTo rather than equals, so 7.5 and 7.50 count as the same value
		// whatever scale the split leaves.
		assertEquals(0, new BigDecimal("7.50").compareTo(item150.getJuros()));
		assertEquals(0, new BigDecimal("2.50").compareTo(item50.getJuros()));

		// Posting the negative of the same amount must bring both items and the bill itself back
		// to zero, with no cents left over from rounding.
		viewModel.lancarJuros(new BigDecimal("-10.00"));
		assertEquals(0, BigDecimal.ZERO.compareTo(item150.getJuros()));
		assertEquals(0, BigDecimal.ZERO.compareTo(item50.getJuros()));
		assertEquals(0, BigDecimal.ZERO.compareTo(conta.getJuros()));
	}

	/** A new nota fiscal of 100 in products and 20 in freight, paid 120, whose total was never computed in the editor. */
	@Test
	public void notaFiscalNovaPagaEhValidadaContraOTotalCalculado() {
		// The document's total is never set directly. Products 100.00 plus freight 20.00 should
		// come to the 120.00 that was paid.
		DocumentoFiscal documento = new DocumentoFiscal();
		documento.setEspecie(EspecieDocumentoEnum.NOTAFISCAL);
		documento.setConsumidorFinal("0");
		documento.setNumero(1L);
		documento.setSerie("1");
		documento.setDataEntrada(new Date());
		documento.setDataEmissaoDocumento(new Date());
		documento.setCfop(new CFOP());
		documento.setFornecedor(new ClienteFornecedor());
		documento.setCliente(new ClienteFornecedor());
		documento.setInfAdicionais("Compra");
		documento.setValorTotalProdutos(new BigDecimal("100.00"));
		documento.setValorTotalFrete(new BigDecimal("20.00"));
		FormaPagamentoDocumentoFiscal pagamento = new FormaPagamentoDocumentoFiscal();
		pagamento.setValorTotal(new BigDecimal("120.00"));
		documento.adicionarPagamento(pagamento);
		documento.setValorTotalPago(new BigDecimal("120.00"));
		DocumentoFiscalViewModel viewModel = new DocumentoFiscalViewModel();
		viewModel.setDocumentoFiscal(documento);

		// Validation must pass, and the assertion after it shows that validating is what fills the
		// document total with 120.
		assertTrue(viewModel.validarDocumento());
		assertEquals(0, new BigDecimal("120.00").compareTo(documento.getValorTotalDocumento()));
	}

	/** The purchase-order e-mail job cancelled while it runs, as from the progress view: it ends cancelled and the cancel does not throw. */
	@Test
	public void envioDePedidoCanceladoTerminaCancelado() throws Exception {
		// emExecucao signals that the e-mail job has reached its running notification. liberar
		// keeps the listener callback waiting until the test has issued the cancel.
		CountDownLatch emExecucao = new CountDownLatch(1);
		CountDownLatch liberar = new CountDownLatch(1);
		// The one-slot array lets the anonymous listener hand the job out, because a local
		// captured by an inner class cannot be reassigned.
		Job[] envio = new Job[1];
		IJobChangeListener segurar = new JobChangeAdapter() {
			@Override
			public void running(IJobChangeEvent event) {
				// The job manager reports every job to this listener, so only the job with this
				// name is captured and held.
				if (event.getJob().getName().equals("Enviando email...")) {
					envio[0] = event.getJob();
					emExecucao.countDown();
					try {
						// The wait is bounded at 30 seconds, so a test that fails before counting
						// down cannot block the job forever.
						liberar.await(30, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						// The interrupt flag is restored so the thread that raised it can still
						// see it.
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		Job.getJobManager().addJobChangeListener(segurar);
		try {
			// The order list is empty. The test still expects a job with this name to be scheduled
			// and to start running.
			new PedidoCompraViewModel().enviarPedidosPorEmail(Collections.emptyList(), "Pedido", "", "compras@fornecedor.example");
			// This fails if the job did not start within 30 seconds. Once it passes, envio[0]
			// holds the job.
			assertTrue(emExecucao.await(30, TimeUnit.SECONDS));
			// The cancel is issued while the listener is still holding the running job.
			envio[0].cancel();
		} finally {
			// The latch is released and the listener removed even if an assertion failed, so the
			// held callback returns and later tests see no extra listener.
			liberar.countDown();
			Job.getJobManager().removeJobChangeListener(segurar);
		}
		// join waits for the job to finish. The result must then carry CANCEL severity.
		envio[0].join();
		assertEquals(IStatus.CANCEL, envio[0].getResult().getSeverity());
	}
}
