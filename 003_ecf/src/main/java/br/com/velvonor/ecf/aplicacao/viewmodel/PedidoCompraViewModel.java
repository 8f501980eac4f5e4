/*
 * Backs the purchase-order screens on top of PedidoCompraService, working on the inherited
 * pedidoCompra and the service's find and saveOrUpdate methods. Saving validates the order and
 * renumbers a new order before it is persisted. Batch actions load each selected order again by id
 * and change its status. E-mailing starts in validarEnvioEmail, which picks the address and asks
 * for a title and text, and then goes to enviarPedidosPorEmail, which exports one report file per
 * order and sends them from a background Job. getListaEmail remembers the first address it finds
 * in emailDestinatario, and getEmailDestinatario reads it back.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.ShowPedidoCompraCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.PedidoCompraService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.ItemPedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.TituloDescricaoEmailDialog;

import com.google.common.collect.Lists;

import java.io.File;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.persistence.RollbackException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class PedidoCompraViewModel extends PedidoCompraService {
	
	/**
	 * Set only by getListaEmail, to the first address it returns. While it is non-null,
	 * getEmailDestinatario uses it instead of the helper's address.
	 */
	private String emailDestinatario;
	
	/**
	 * Returns OK only when validation and the save both succeed. A ValidationException shows the
	 * validation dialog, a RollbackException shows an error notice, and both return CANCEL_STATUS
	 * without saving.
	 */
	public IStatus salvarRegistro() {
		try {
			// Runs first, so an order that fails validation is never renumbered or saved.
			validar(pedidoCompra);	
			// gerar novo numero de pedido se não foi utilizada o proximo pedido
			if (pedidoCompra.getId() == null
					&& getUltimoNumero() + 1 != pedidoCompra.getNumeroPedidoCompra()) {
				// Only a new order (null id) is renumbered, and only when its number is not last +
				// 1. For example, if the last number is 41 and the form still holds 41, the order
				// becomes 42 and the user is warned. Saved orders keep their number.
				pedidoCompra.setNumeroPedidoCompra(getUltimoNumero() + 1);
				NotifierHelper.notifyWarn("Atenção!", "Numero de pedido alterado para "+pedidoCompra.getNumeroPedidoCompra()+"!");
			}
			saveOrUpdate();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			log.error("Erro ao validar o pedido de compra", e);
			return Status.CANCEL_STATUS;
		} catch (RollbackException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar o pedido de compra", e);
			log.error("Erro ao salvar o pedido de compra", e);
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Builds a line item from the product's code, description, purchase price and unit. The item
	 * is linked to the current order, but it is not added to the order's product list.
	 */
	public ItemPedidoCompra converterProdutoItemPedidoCompra(Produto produto,
			BigDecimal quantidade) {

		ItemPedidoCompra item = new ItemPedidoCompra();
		item.setProduto(produto);
		item.setCodigoProduto(produto.getCodigoInterno());
		item.setDescricaoProduto(produto.getDescricao());
		item.setValorUnitario(produto.getValorCompra());
		item.setQuantidade(quantidade);
		item.setUnidadeMedidaComercial(produto.getUnidadeMedidaComercial());
		// The position is the current list size plus one, so 3 products give position 4. The
		// caller has to add each item to the list before converting the next one, or two items get
		// the same position.
		item.setPosicaoItem(getPedidoCompra().getProdutos().size() + 1);
		item.setPedidoCompra(pedidoCompra);
		item.getValorTotalCalculado();				
		return item;
	}

	/**
	 * Each order is loaded again by id and saved as CANCELADO with the cancelled situation. On the
	 * first failed save the method logs the error, shows a dialog and returns. Orders saved before
	 * that stay cancelled, the rest are left as they were, and no success notice is shown.
	 */
	public void cancelarPedidos(List<PedidoCompra> pedidos) {
		for (PedidoCompra pedido : pedidos) {
			PedidoCompra pedidoDb = find(pedido.getId());
			pedidoDb.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO);
			pedidoDb.setSituacaoPedido(new SituacaoViewModel().findStatusCancelado());
			try {
				saveOrUpdate(pedidoDb);
			} catch (Exception e) {
				log.error("Erro ao cancelar pedido Nº"
						.concat(pedidoDb.getNumeroPedidoCompra().toString()), e);
				MessageHelper.openExceptionErrorDialog("Erro ao cancelar pedido Nº"
						.concat(pedidoDb.getNumeroPedidoCompra().toString()), e);
				return;

			}
		}
		// The plural notice is chosen only for more than one order. A single order, and also an
		// empty list, gets the singular notice.
		if (pedidos.size() > 1) {
			NotifierHelper.notifyInfo("Pedidos cancelados", "Os pedidos de compra foram cancelados com sucesso");
		} else {
			NotifierHelper.notifyInfo("Pedido cancelado", "O pedido de compra foi cancelado com sucesso");
		}
	}

	/**
	 * Works like cancelarPedidos, but sets CONCLUIDO and the concluded situation. It also stops at
	 * the first failed save.
	 */
	public void concluirPedidos(List<PedidoCompra> pedidos) {
		for (PedidoCompra pedido : pedidos) {
			PedidoCompra pedidoDb = find(pedido.getId());
			pedidoDb.setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
			pedidoDb.setSituacaoPedido(new SituacaoViewModel().findStatusConcluido());
			try {
				saveOrUpdate(pedidoDb);
			} catch (Exception e) {
				log.error("Erro ao concluir pedido Nº"
						.concat(pedidoDb.getNumeroPedidoCompra().toString()), e);
				MessageHelper.openExceptionErrorDialog("Erro ao concluir pedido Nº"
						.concat(pedidoDb.getNumeroPedidoCompra().toString()), e);
				return;
			}
		}
		if (pedidos.size() > 1) {
			NotifierHelper.notifyInfo("Pedidos concluídos", "Os pedidos de compra foram concluídos com sucesso");
		} else {
			NotifierHelper.notifyInfo("Pedido concluído", "O pedido de compra foi concluído com sucesso");
		}
	}
	
	/**
	 * Editing is allowed for any status except CANCELADO and CONCLUIDO.
	 */
	public boolean getHabilitadaEdicaoPedido() {
		if (!pedidoCompra.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CANCELADO)
				&& !pedidoCompra.getStatusPedido().equals(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing but show an error when the address is null or empty. A null title becomes
	 * "Pedido de compra" and a null description becomes empty. The reports are exported on the
	 * calling thread before the job starts, so the job only sends the files that already exist.
	 */
	public void enviarPedidosPorEmail(List<PedidoCompra> listPedidosSelecionados,
			String tituloEmail, String descricaoEmail, final String email) {
			if (email == null || email.isEmpty()) {
				NotifierHelper.notifyErro("Erro ao enviar E-mail", "E-mail para envio não informado.");
				return;
			}
			// Holds one exported report file per selected order, in list order. The job reads this
			// list.
			final List<File> file = Lists.newArrayList();
			final Preferencia preferencia = new PreferenciaService().findPreferencia(EmpresaHelper
					.getEmpresaLogada());
			final String titulo = tituloEmail != null ? tituloEmail : "Pedido de compra";
			final String descricao = descricaoEmail != null ? descricaoEmail : "";

			for (PedidoCompra pedido : listPedidosSelecionados) {
				// Pegar relatório do pedido
				ShowPedidoCompraCommand command = new ShowPedidoCompraCommand(pedido);
				file.add(command.exportarRelatorioParaArquivo());
				// Resets the command after each export, before the next order's report is built.
				command.resetarValores();
			}

			final Job job = new Job("Enviando email...") {

				// Each failure type is logged and turned into its own error status with its own
				// reason. Any result other than OK_STATUS skips the success notice.
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Processando dados...", IProgressMonitor.UNKNOWN);
					// A cancel from the progress UI only marks the monitor; the job sees it here,
					// before the mail goes out, and ends as cancelled.
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					String msgError = "Não foi possível enviar o email!\nMotivo: ";
					try {
						// Sets the worker thread's context class loader to the one that loaded the
						// javax.mail classes, before the mail is sent.
						Thread.currentThread().setContextClassLoader(Message.class.getClassLoader());
						EmailHelper.enviarEmailPedidoCompra(
								EmpresaHelper.getEmpresaLogada().getNomeFantasia(), preferencia,
								file, titulo, descricao, email);
					} catch (MessagingException e) {
						log.error(msgError.concat(
								"Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!"),
								e);
						return MessageHelper.createExceptionStatus(msgError
								.concat("Foram encontrados problemas no provedor do email. Verifique as preferências cadastradas!"),
								e);
					} catch (PreferenciasInvalidasException e) {
						log.error(
								msgError.concat("As preferências do e-mail são inválidas. Certifique-as"), e);
						return MessageHelper.createExceptionStatus(
								msgError.concat("As preferências do e-mail são inválidas."), e);
					} catch (NullDestinatarioException e) {
						log.error(msgError.concat("O destinatário não foi informado!"), e);
						return MessageHelper.createExceptionStatus(
								msgError.concat("O destinatário não foi informado!"), e);
					} catch (OperationCanceledException e) {
						log.error(msgError.concat("Erro ao cancelar operação"), e);
						return MessageHelper.createExceptionStatus(
								msgError.concat("Erro ao cancelar operação"), e);
					} catch (GeneralSecurityException e) {
						log.error(msgError.concat("Falha na segurança do envio do e-mail"));
						return MessageHelper.createExceptionStatus(
								msgError.concat("Falha na segurança do envio do e-mail"), e);
					}
					return Status.OK_STATUS;
				}

			};

			job.addJobChangeListener(new JobChangeAdapter() {

				// done may run outside the UI thread, so the success notice is posted to the
				// display thread with asyncExec. It is shown only when the job returned OK_STATUS.
				public void done(IJobChangeEvent event) {
					if (event.getResult().equals(Status.OK_STATUS)) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								NotifierHelper.notifyInfo("Pedido de compra enviado com sucesso!",
										"Enviado para o endereço: ".concat(email));
							}
						});
					}
				}
			});

			// Marks the job as user-initiated, so the platform shows its progress to the user, and
			// that is where the user can cancel it.
			job.setUser(true);
			
			job.schedule();
	}
	
	/**
	 * Opens the order's report without printing. Any exception is only logged.
	 */
	public void visualizarPedidoCompra(PedidoCompra p) {
		try {
			ShowPedidoCompraCommand command = new ShowPedidoCompraCommand(p);
			command.setImprimirAutomaticamente(false);
			command.execute(null);

		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}

	/**
	 * Same as visualizarPedidoCompra, but the command is set to print automatically.
	 */
	public void imprimirPedidoCompra(PedidoCompra p) {
		try {
			ShowPedidoCompraCommand command = new ShowPedidoCompraCommand(p);
			command.setImprimirAutomaticamente(true);
			command.execute(null);

		} catch (Exception e) {
			log.error("ERRO", e);
		}
	}
	
	/**
	 * Expects a non-empty list, because it reads the first order's supplier and address. All
	 * orders must have the same supplier, or it warns and stops.
	 */
	public void validarEnvioEmail(List<PedidoCompra> pedidos) {
		String email = "";
		for (PedidoCompra pedido : pedidos) {
			if (!pedido.getFornecedor().equals(pedidos.get(0).getFornecedor())) {
				NotifierHelper.notifyWarn("Atenção!",
						"Pedidos devem ser do mesmo cliente");
				return;
			}
		}

		email = pedidos.get(0).getEmailFornecedor();
		// When the order has no supplier address, the first address from getListaEmail is used, or
		// null if there is none. In that case enviarPedidosPorEmail reports that no address was
		// given.
		if (email ==  null || email.isEmpty()) {
			List<String> listaEmails = getListaEmail(pedidos);
			email = listaEmails.isEmpty() ? null : listaEmails.get(0);
		}

		TituloDescricaoEmailDialog tituloDescricaoDialog = new TituloDescricaoEmailDialog();
		if (tituloDescricaoDialog.open() == Dialog.OK) {
			enviarPedidosPorEmail(pedidos, tituloDescricaoDialog.getTituloEmail(), tituloDescricaoDialog.getDescricaoEmail(), email);
		}
	}
	
	/**
	 * Returns a new list with the addresses that EmailHelper selects for the first order's
	 * supplier. If the helper returns null, the result is an empty list and emailDestinatario
	 * stays unchanged.
	 */
	public List<String> getListaEmail(List<PedidoCompra> pedidos) {
		List<String> listaEmails = Lists.newArrayList();
		List<String> listaEmailsSelecionados = EmailHelper.selecionarEmail(pedidos.get(0).getFornecedor());
		if (listaEmailsSelecionados == null)
			return listaEmails;
		
		listaEmails.addAll(listaEmailsSelecionados);
		// Reads index 0, so an empty non-null list from the helper would fail here.
		emailDestinatario =  listaEmailsSelecionados.get(0);
		return listaEmails;
	}
	
	/**
	 * Prefers the address remembered by getListaEmail. Otherwise it asks EmailHelper for one for
	 * the given client.
	 */
	public String getEmailDestinatario(ClienteFornecedor cliente) {
		return emailDestinatario != null ? emailDestinatario : EmailHelper.getEmailDestinatarioAleatorio(cliente);
	}
	
}
