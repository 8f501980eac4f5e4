/*
 * Declares one setLogradouro method per address-bearing type, each receiving the entity it acts on
 * (ClienteFornecedor, Empresa, Funcionario, Motorista, TerceiroCte, Transportador, Contador,
 * Entregador, a bare Endereco, Delivery, InformacaoLotacao), plus a boolean query, so a caller can
 * pass any of these entities to the same object.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacaoLotacao;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;

public interface IBuscaCEP
{
	public void setLogradouroClienteFornecedor(ClienteFornecedor cliente);
	public void setLogradouroEmpresa(Empresa cliente);
	public void setLogradouroFuncionario(Funcionario funcionario);
	public void setLogradouroMotorista(Motorista motorista);
	public void setLogradouroTerceiro(TerceiroCte terceiro);
	public void setLogradouroTransportador(Transportador transportador);
	public void setLogradouroContador(Contador contador);
	public void setLogradouroEntregador(Entregador entregador);
	public void setLogradouroOutroEndereco(Endereco endereco);
	public void setLogradouroDelivery(Delivery delivery);
	/**
	 * The only method with a second argument, so the caller must decide saidaFora on each call
	 * along with the InformacaoLotacao.
	 */
	public void setLogradouroManifestoLotacao(InformacaoLotacao informacaoLotacao, boolean saidaFora);
	/**
	 * Takes no argument, so its result depends on the implementing object alone and not on an
	 * entity passed in.
	 */
	public boolean isCepValido();
}
