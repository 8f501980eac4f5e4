/*
 * Names each icon the screens use and gives two ways to load it: by key through the Bootstrap
 * image registry, or by file path through ResourceManager. getImageDescriptor and getImage use
 * only the key, so they depend on that key being registered in the registry. getImageResource uses
 * only the path. Each constant therefore carries both values, and a change to one does not update
 * the other.
 */
package br.com.velvonor.ecf.aplicacao.utils;

import br.com.velvonor.ecf.Bootstrap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public enum ImageEnum {

	/**
	 * Each constant is (registry key, asset path). Most paths end in the pixel size, 16, 24 or 32,
	 * and siblings with PEQUENO, MEDIO or GRANDE suffixes differ mainly in that size.
	 */
	ICONE_OK("icone.ok", "assets/funcoes/check16.png"), 
	ICONE_ADICIONAR("icone.adicionar", "assets/funcoes/plus16.png"), 
	ICONE_REMOVER("icone.remover", "assets/funcoes/deletarCancelar16.png"), 
	ICONE_CANCELAR("icone.cancel", "assets/funcoes/cancelar16.png"), 
	ICONE_REATIVAR("icone.reativar", "assets/redo/redo16.png"), 
	ICONE_RECARREGAR("icone.refresh", "assets/funcoes/refresh16.png"), 
	ICONE_BUSCAR("icone.buscar", "assets/funcoes/selecionar16.png"), 
	ICONE_NOVO("icone.novo", "assets/funcoes/new16.png"), 
	ICONE_DUPLICAR("icone.duplicar", "assets/duplicar/duplicar16.png"), 
	ICONE_WARNING("icone.war", "assets/funcoes/warning16.png"), 
	ICONE_LIMPAR_PEQUENO("icone.clean", "assets/funcoes/clear10.png"), 
	ICONE_LIMPAR("icone.clean", "assets/funcoes/clear16.png"), 
	ICONE_LIMPAR_GRANDE("icone.clean.grande", "assets/funcoes/clear32.png"), 
	/**
	 * PDV icons come in 16- and 32-pixel pairs, with the GRANDE key adding ".grande" to the small
	 * key, for example "icone.limpar.novo" and "icone.limpar.novo.grande".
	 */
	ICONE_LIMPAR_PDV("icone.limpar.novo", "assets/pdv/limpar16.png"), 	
	ICONE_LIMPAR_PDV_GRANDE("icone.limpar.novo.grande", "assets/pdv/limpar32.png"), 
	ICONE_OBSERVACAO_PDV("icone.observacao.novo", "assets/pdv/observacao16.png"), 
	ICONE_OBSERVACAO_PDV_GRANDE("icone.observacao.novo.grande", "assets/pdv/observacao32.png"), 
	/**
	 * The trailing underscore in ICONE_PRODUTO_PDV_ is part of the name callers must use.
	 */
	ICONE_PRODUTO_PDV_("icone.produto.novo", "assets/pdv/produto16.png"), 
	ICONE_PRODUTO_PDV_GRANDE("icone.produto.novo.grande", "assets/pdv/produto32.png"), 
	ICONE_INFORMACAO_PDV("icone.informacao.novo", "assets/pdv/informacao16.png"), 
	ICONE_INFORMACAO_PDV_GRANDE("icone.informacao.novo.grande", "assets/pdv/informacao32.png"), 
	ICONE_EDITAR("icone.edit", "assets/funcoes/editar16.png"), 
	/**
	 * Status bullets come in pairs: the plain path has no size suffix, and the GRANDE partner
	 * points at the 32-pixel file under a "bigbullet" key.
	 */
	ICONE_BOLA_BRANCA("icone.bullet.white", "assets/ecfStatus/bullet_white.png"), 
	ICONE_BOLA_BRANCA_GRANDE("icone.bigbullet.white", "assets/ecfStatus/bullet_white32.png"), 
	ICONE_BOLA_AMARELA("icone.bullet.yellow", "assets/ecfStatus/bullet_yellow.png"), 
	ICONE_BOLA_AMARELA_GRANDE("icone.bigbullet.yellow", "assets/ecfStatus/bullet_yellow32.png"), 
	ICONE_BOLA_LARANJA("icone.bullet.orange", "assets/ecfStatus/bullet_orange.png"), 
	ICONE_BOLA_LARANJA_GRANDE("icone.bigbullet.orange", "assets/ecfStatus/bullet_orange32.png"), 
	ICONE_BOLA_VERMELHA("icone.bullet.red", "assets/ecfStatus/bullet_red.png"), 
	ICONE_BOLA_VERMELHA_GRANDE("icone.bigbullet.red", "assets/ecfStatus/bullet_red32.png"), 
	ICONE_BOLA_VERDE("icone.bullet.green", "assets/ecfStatus/bullet_green.png"), 
	ICONE_BOLA_VERDE_GRANDE("icone.bigbullet.green", "assets/ecfStatus/bullet_green32.png"), 
	ICONE_BOLA_AZUL("icone.bullet.blue", "assets/ecfStatus/bullet_blue.png"), 
	ICONE_BOLA_AZUL_GRANDE("icone.bigbullet.blue", "assets/ecfStatus/bullet_blue32.png"), 
	ICONE_BOLA_ROXA("icone.bullet.purple", "assets/ecfStatus/bullet_purple.png"), 
	ICONE_BOLA_ROXA_GRANDE("icone.bigbullet.purple", "assets/ecfStatus/bullet_purple32.png"), 
	ICONE_BOLA_PRETA("icone.bullet.black", "assets/ecfStatus/bullet_black.png"), 
	ICONE_BOLA_PRETA_GRANDE("icone.bigbullet.black", "assets/ecfStatus/bullet_black32.png"), 
	ICONE_RELATORIO("icone.relatorio", "assets/relatorio/report16.png"), 
	ICONE_IMPRESSORA("icone.impressora", "assets/impressora/impressora16.png"), 
	ICONE_SENHA("icone.senha", "assets/password/password16.png"), 
	ICONE_SENHA_GRANDE("icone.senha.grande", "assets/password/password32.png"), 
	ICONE_XML_GRANDE("icone.xml.grande", "assets/xml/xml-document-32.png"), 
	ICONE_XML_PEQUENO("icone.xml.pequeno", "assets/xml/xml-document-16.png"), 
	ICONE_XML_MEDIO("icone.xml.medio", "assets/xml/xml-document-24.png"), 
	ICONE_COFRE_PEQUENO("icone.cofre.pequeno", "assets/caixa/cofre16.png"), 
	ICONE_COFRE_MEDIO("icone.cofre.medio", "assets/caixa/cofre24.png"), 
	ICONE_COFRE_GRANDE("icone.cofre.grande", "assets/caixa/cofre32.png"), 
	ICONE_GLOBO("icone.globo", "assets/funcoes/globe16.png"), 
	ICONE_GLOBO_GRANDE("icone.globo.grande", "assets/funcoes/globe32.png"), 
	ICONE_RELOGIO_PEQUENO("icone.relogio.pequeno", "assets/relogio/clock16.png"), 
	ICONE_PROMOCAO_PEQUENO("icone.promocao.pequeno", "assets/produto/promocao16.png"), 
	ICONE_COMPROMISSO_PEQUENO("icone.compromisso.pequeno", "assets/agenda/compromisso16.png"), 
	ICONE_MESA("icone.mesa", "assets/mesa/mesa16.png"), 
	ICONE_TALHERES("icone.talheres", "assets/mesa/table16.png"), 
	// CONTA GOURMET
	ICONE_CONTA_GOURMET("icone.contagourmet", "assets/contaGourmet/contaMesa16.png"), 
	/**
	 * The GRANDE variant adds ".grande" to the key and uses the 32-pixel file.
	 */
	ICONE_CONTA_GOURMET_GRANDE("icone.contagourmet.grande", "assets/contaGourmet/contaMesa32.png"), 	
	// CARTAO CONSUMO
	ICONE_CARTAO_CONSUMO("icone.cartaoconsumo", "assets/cartaoConsumo/cartaoConsumo16.png"), 
	//CREDIARIO	
	ICONE_CREDIARIO_PEQUENO("icone.crediario.pequeno", "assets/contaPagarReceber/crediario16.png"), 
	ICONE_CREDIARIO_MEDIO("icone.crediario.medio", "assets/contaPagarReceber/crediario24.png"), 
	ICONE_CREDIARIO_GRANDE("icone.crediario.grande", "assets/contaPagarReceber/crediario32.png"), 
	// GRAFICO
	ICONE_GRADE("icone.grade", "assets/produto/grade16.png"), 
	ICONE_GRAFICO_PEQUENO("icone.grafico.pequeno", "assets/funcoes/graph16.png"), 
	ICONE_GRAFICO_GRANDE("icone.grafico.grande", "assets/funcoes/graph32.png"), 
	// FUNCIONARIO
	ICONE_FUNCIONARIO_GRANDE("icone.funcionario.grande", "assets/funcionario/funcionario32.png"), 
	ICONE_FUNCIONARIO_MEDIO("icone.funcionario.medio", "assets/funcionario/funcionario24.png"), 
	ICONE_FUNCIONARIO_PEQUENO("icone.funcionario.pequeno", "assets/funcionario/funcionario16.png"), 	
	//NOTIFICAÇÃO
	ICONE_NOTIFICACAO("icone.notificacao.pequeno", "assets/funcoes/aboutFlag16.png"),
	//INVENTARIO
	ICONE_PRODUTO("icone.produto.pequeno", "assets/produto/produto16.png"),
	ICONE_LAMPADA("icone.lampada.pequeno", "assets/funcoes/bulb16.png"),
	ICONE_DINHEIRO_PEQUENO("icone.dinheiro.pequeno", "assets/caixa/cash16.png"),
	ICONE_DINHEIRO_GRANDE("icone.dinheiro.grande", "assets/venda/money32.png"),
	ICONE_UPDATE("icone.dinheiro.grande", "assets/atualizacao/updateSoftware16.png"),
	ICONE_INFO("icone.info", "assets/funcoes/info16.png"),
	ICONE_TELA_CHEIA("icone.telaCheia", "assets/pdv/telaCheia16.png"),
	ICONE_CALENDARIO("icone.calendario", "assets/funcoes/calendario16.png"),
	/**
	 * Points at the same file as ICONE_OBSERVACAO_PDV under a different key, so both load the same
	 * picture by path.
	 */
	ICONE_OBSERVACAO("icone.observacao", "assets/pdv/observacao16.png"),
	ICONE_TRANSPORTE("icone.transporte", "assets/transportadora/transp16.png");
	
		
	/**
	 * Registry key, read by getImageDescriptor and getImage.
	 */
	private String chave;
	/**
	 * Asset path, read only by getImageResource.
	 */
	private String caminho;

	/**
	 * Parameters come key first, then path, matching every constant above; the assignment order
	 * inside does not matter.
	 */
	private ImageEnum(String chave, String caminho) {
		this.caminho = caminho;
		this.chave = chave;
	}

	public String getCaminho() {
		return caminho;
	}

	public String getChave() {
		return chave;
	}
	
	/**
	 * Returns the descriptor the registry holds for the key; no image is created here, so there is
	 * nothing to dispose.
	 */
	public ImageDescriptor getImageDescriptor(){
		return Bootstrap.getDefault().getImageRegistry().getDescriptor(chave);
	}
	
	/**
	 * Builds a new SWT Image from the registry descriptor on every call. Under SWT rules the
	 * caller owns that image and must dispose it, unlike images the registry hands out itself.
	 */
	public Image getImage(){
		return Bootstrap.getDefault().getImageRegistry().getDescriptor(chave).createImage();
	}
	
	/**
	 * Loads by caminho and ignores the key, so the registry is not consulted.
	 */
	public Image getImageResource(){
		return ResourceManager.getPluginImage(getCaminho());
	}
	
}
