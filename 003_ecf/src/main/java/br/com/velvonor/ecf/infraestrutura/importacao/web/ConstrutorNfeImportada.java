/*
 * Turns NF-e XML text into a NotaFiscalEntrada entity that the import screen can use.
 * getNotaFiscalCompraFromXml strips wrapper tags and unmarshals either a bare TNFe or a TNfeProc.
 * convertXMLtoNotaFiscal then fills the entity in this order: header and recipient, issuer,
 * totals, volumes, items, nature, access key and duplicates. Every helper writes into the shared
 * notaFiscalEntrada field, which is created anew for each parse. An issuer or recipient not found
 * in the database is created and saved, and an inactive product may be reactivated after a Yes/No
 * dialog, so an import changes stored data before the note is returned. Failures are shown to the
 * user and turned into a null result.
 */
package br.com.velvonor.ecf.infraestrutura.importacao.web;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.DuplicataNotaEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.VolumeNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEnderEmi;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TEndereco;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNFe;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal.TNfeProc;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.xml.sax.SAXException;

public class ConstrutorNfeImportada {
    /**
     * Names who requested the import. Only NFE_COMPRA makes setDadosBasicosNota reject notes whose
     * tpNF is 0. CTE skips that check and accepts both operation types.
     */
    public enum SolicitanteEnum {
        NFE_COMPRA,
        CTE
    }

    private Logger log = Logger.getLogger(ConstrutorNfeImportada.class);
    /**
     * The entity under construction, read and written by every private helper. It is replaced only
     * after the XML has been recognised, so helpers must not run before getNotaFiscalCompraFromXml
     * has created it. After a failed parse it may still hold the previous note.
     */
    private NotaFiscalEntrada notaFiscalEntrada;
    /**
     * Kept for the life of this builder and reused by every import. It maps exit CFOPs to entry
     * CFOPs, derives the note's nature from its items, and receives each product linked to an item
     * through addProdutoItem.
     */
    private NotaFiscalEntradaViewModel viewModel = new NotaFiscalEntradaViewModel();
    /**
     * Defaults to NFE_COMPRA. The no-argument constructor assigns the same value again, so both
     * paths start from a known requester.
     */
    private SolicitanteEnum solicitante = SolicitanteEnum.NFE_COMPRA;

    public ConstrutorNfeImportada() {
        this.solicitante = SolicitanteEnum.NFE_COMPRA;
    }

    public ConstrutorNfeImportada(SolicitanteEnum solicitante) {
        this.solicitante = solicitante;
    }

    /**
     * Returns the filled entity, or null when the text is a cancellation, an inutilização, has an
     * unknown structure, or any step throws. Nothing checked escapes: each failure is logged and
     * shown through NotifierHelper or MessageHelper before null is returned. Callers must handle
     * null, and a saved issuer, recipient or reactivated product may still remain in the database
     * after a null result.
     */
    public NotaFiscalEntrada getNotaFiscalCompraFromXml(String conteudoXML) {
        try {
            String conteudo = conteudoXML;
            TNfeProc nfe;

            // A log wrapper is unwrapped by deleting the first 22 characters of the original text
            // and every closing </NFeLog>. Because String.replace removes every occurrence of that
            // prefix text, it relies on the wrapper's opening part taking exactly those leading
            // characters.
            if (conteudoXML.contains("<NFeLog")) {
                conteudo = conteudoXML.replace(conteudoXML.substring(0, 22), "");
                conteudo = conteudo.replaceAll("</NFeLog>", "");
            }

            // For event-wrapped content the NFe namespace is added to a plain <NFe> tag so that
            // TNFe unmarshalling recognises the element. The text from the first <eveNFe> up to,
            // but not including, the last </eveNFe> is then deleted. The two replaceAll calls
            // remove any tag text left behind, including that last closing tag.
            if (conteudo.contains("<eveNFe>")) {
                conteudo = conteudo.replace("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
                conteudo = conteudo.replace(conteudo.substring(conteudo.indexOf("<eveNFe>"), conteudo.lastIndexOf("</eveNFe>")), "");
                conteudo = conteudo.replaceAll("<eveNFe>", "");
                conteudo = conteudo.replaceAll("</eveNFe>", "");
            }

            // A document reaches unmarshalling when it mentions nfeProc, NFe or enviNFe anywhere.
            // Content such as "<NFe xmlns=...>" with no processing wrapper takes the first branch
            // and is wrapped in a fresh TNfeProc. Content such as "<nfeProc ...><NFe>..." is
            // unmarshalled whole, so convertXMLtoNotaFiscal always receives a TNfeProc.
            if ((conteudo.contains("<nfeProc") || (conteudo.contains("<NFe") || (conteudo.contains("<enviNFe"))))) {
                if (!conteudo.contains("<nfeProc") && !conteudo.contains("<enviNFe") && !conteudo.contains("<procNFe")) {
                    nfe = new TNfeProc();
                    TNFe tnfe = UnmarshallingFactory.unmarshall(TNFe.class, "UTF-8", conteudo);
                    nfe.setNFe(tnfe);
                } else {
                    nfe = UnmarshallingFactory.unmarshall(TNfeProc.class, "UTF-8", conteudo);
                }

                notaFiscalEntrada = new NotaFiscalEntrada();
                // The untouched input is stored, not the stripped text, so the saved XML matches
                // the file exactly as it was received.
                notaFiscalEntrada.setXmlImportado(conteudoXML);

                convertXMLtoNotaFiscal(nfe);

                return notaFiscalEntrada;
            } else if (conteudo.contains("retCancNFe")) {
                log.warn("A nota fiscal está cancelada.");
                NotifierHelper.notifyErro("Ocorreu um erro", "Nota fiscal eletrônica cancelada pelo emitente!");
                return null;
            } else if (conteudo.trim().contains("<inutNFe") || conteudo.trim().contains("<procInutNFe")) {
                log.warn("A nota fiscal está inutilizada.");
                NotifierHelper.notifyErro("Ocorreu um erro", "Nota fiscal eletrônica inutilizada pelo emitente!");
                return null;
            } else {
                log.error("Não foi possível importar a nota: Arquivo XML com estrutura inválida. [" + conteudo + "]");
                NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível importar a nota: Arquivo XML com estrutura inválida.");
                return null;
            }
        } catch (JAXBException | ParserConfigurationException | SAXException | IOException e) {
            log.error(e);
            MessageHelper.openErrorStatus("Erro ao importar os dados da nota", e.getMessage());
            return null;
        } catch (ParseException e) {
            log.error("Erro ao transformar os dados da nota fiscal", e);
            MessageHelper.openErrorStatus("Erro ao importar os dados da nota", e.getMessage());
            return null;
        } catch (Exception e) {
            log.error("Erro ao importar os dados da nota", e);
            MessageHelper.openErrorStatus("Erro ao importar os dados da nota", e.getMessage());
            return null;
        }
    }

    /**
     * The order of steps matters. setDadosBasicosNota validates model and type before anything is
     * saved, and it sets dataEmissao, which getDuplicatas uses as a fallback. setEmitente must run
     * before the item loop, because getItemNotaFiscal looks up supplier products by
     * notaFiscalEntrada.getFornecedor(). The nature is computed only after every item has been
     * added.
     */
    private void convertXMLtoNotaFiscal(TNfeProc nfeProc) throws ParseException, Exception {
        log.info("Iniciando a conversão do objeto JAXB, da nota fiscal importada, em uma nota fiscal de entrada...");
        TNFe nfe = nfeProc.getNFe();
        setDadosBasicosNota(nfe);
        setEmitente(nfe.getInfNFe().getEmit());
        setTotalNota(nfe.getInfNFe().getTotal().getICMSTot());
        // Counts loop passes from 1, and rises even when a det already has nItem. A det without
        // nItem therefore receives its 1-based position: the third det, for example, gets "3",
        // which getItemNotaFiscal then reads as posicaoItem.
        int contadorNumeroItem = 1;

        // Transp and its Vol list are both optional. Each Vol goes through setVol, which drops one
        // that has no usable field.
        if (nfe.getInfNFe().getTransp() != null) { if(nfe.getInfNFe().getTransp().getVol() != null) {
            for (TNFe.InfNFe.Transp.Vol vol : nfe.getInfNFe().getTransp().getVol()) {
                setVol(vol);
            }
        } }

        for (TNFe.InfNFe.Det det : nfe.getInfNFe().getDet()) {
            if (det.getNItem() == null) {
                det.setNItem(String.valueOf(contadorNumeroItem));
            }

            notaFiscalEntrada.getItensNotaFiscalEntrada().add(getItemNotaFiscal(det));
            contadorNumeroItem++;
        }

        // Needs the complete item list, so it must stay after the loop that fills
        // getItensNotaFiscalEntrada.
        notaFiscalEntrada.setNatureza(viewModel.buscarCfopByDescricaoItens(notaFiscalEntrada.getItensNotaFiscalEntrada()));
        // The infNFe Id carries an "NFe" prefix before the key. replace removes every "NFe"
        // occurrence, so "NFe3519..." becomes "3519...".
        notaFiscalEntrada.setChaveAcesso(nfe.getInfNFe().getId().replace("NFe", ""));

        // Without Cobr or Dup the method returns early and the note keeps an empty duplicate list.
        // Everything above has already been set by then.
        if(nfe.getInfNFe().getCobr() == null)
            return;

        if(nfe.getInfNFe().getCobr().getDup() == null)
            return;

        for (TNFe.InfNFe.Cobr.Dup dup : nfe.getInfNFe().getCobr().getDup()) {
            notaFiscalEntrada.getDuplicatas().add(getDuplicatas(dup));
        }
    }

    /**
     * Fills the header fields and resolves the recipient. It throws a plain Exception, carrying a
     * user-facing message, when the model or the operation type is not accepted. Both checks run
     * before setDestinatario, so a rejected note never saves a new recipient.
     */
    private void setDadosBasicosNota(TNFe nfe) throws ParseException, Exception {
        log.info("Desmontando o Ide do JAXB a partir da nota fiscal importada...");
        TNFe.InfNFe.Ide ide = nfe.getInfNFe().getIde();

        // tpNF is stored before the checks because the requester check below reads it back from
        // the entity. A non-numeric value throws NumberFormatException, which the generic catch in
        // the caller reports.
        notaFiscalEntrada.setTipoOperacao(Integer.valueOf(ide.getTpNF()));

        // Only model "55" passes. Any other value, including a consumer-note model, aborts the
        // import before the company or the recipient is touched.
        if (!ide.getMod().equals("55")) {
            throw new Exception("A nota fiscal é de consumidor (NFC-e). \n" +
                    "Somente é permitido importar notas fiscais, modelo 55 (NF-e)");
        }

        notaFiscalEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());

        // Only the NFE_COMPRA requester applies this rule. tipoOperacao 0 aborts, while 1 and any
        // other value continue.
        if (solicitante.equals(SolicitanteEnum.NFE_COMPRA) && (notaFiscalEntrada.getTipoOperacao() == 0)) {
            throw new Exception("A nota fiscal é de ENTRADA. Somente é permitido importar notas de SAÍDA");
        }

        setDestinatario(nfe.getInfNFe().getDest());

        notaFiscalEntrada.setNaturezaOperacao(ide.getNatOp());
        notaFiscalEntrada.setNumero(Long.valueOf(ide.getNNF()));
        notaFiscalEntrada.setEspecie("NFE");
        notaFiscalEntrada.setSerie(ide.getSerie());

        try {
            // Both timestamps use the same pattern. dhSaiEnt is optional and stays unset when
            // absent, while a missing or malformed dhEmi fails the import. The rethrown exception
            // keeps only the error offset of the original.
            notaFiscalEntrada.setDataEmissao(FormatterHelper.parseDataMask(ide.getDhEmi(), "yyyy-MM-dd'T'HH:mm:ss"));
            if (ide.getDhSaiEnt() != null) {
                notaFiscalEntrada.setDataSaida(FormatterHelper.parseDataMask(ide.getDhSaiEnt(), "yyyy-MM-dd'T'HH:mm:ss"));
            }
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter a data de emissão e/ou saída da nota", e.getErrorOffset());
        }

        notaFiscalEntrada.setFormaPagamento(ide.getIndPag());
        notaFiscalEntrada.setModelo(ide.getMod());
        notaFiscalEntrada.setAmbiente(ide.getTpAmb());

        // infCpl is copied only when both InfAdic and its infCpl are present, so infAdicionais
        // stays unset otherwise.
        if (nfe.getInfNFe().getInfAdic() != null)
            if (nfe.getInfNFe().getInfAdic().getInfCpl() != null)
                notaFiscalEntrada.setInfAdicionais(nfe.getInfNFe().getInfAdic().getInfCpl());
    }

    /**
     * Copies the ICMSTot totals. Each absent element becomes BigDecimal.ZERO rather than null.
     * valorTotal takes vProd, the product sum, while valorTotalNF takes vNF. Any single malformed
     * number replaces the whole step's message with one generic Portuguese text.
     */
    private void setTotalNota(TNFe.InfNFe.Total.ICMSTot total) throws ParseException {
        log.info("Desmontando o ICMSTot do JAXB a partir da nota fiscal importada...");

        try {
            notaFiscalEntrada.setValorSeguro(parseBigDecimalZeroNull(total.getVSeg()));
            notaFiscalEntrada.setValorPis(parseBigDecimalZeroNull(total.getVPIS()));
            notaFiscalEntrada.setValorOutrasDespesas(parseBigDecimalZeroNull(total.getVOutro()));
            notaFiscalEntrada.setValorIpi(parseBigDecimalZeroNull(total.getVIPI()));
            notaFiscalEntrada.setValorIcms(parseBigDecimalZeroNull(total.getVICMS()));
            notaFiscalEntrada.setValorIcmsST(parseBigDecimalZeroNull(total.getVST()));
            notaFiscalEntrada.setValorFrete(parseBigDecimalZeroNull(total.getVFrete()));
            notaFiscalEntrada.setValorDesconto(parseBigDecimalZeroNull(total.getVDesc()));
            notaFiscalEntrada.setValorCofins(parseBigDecimalZeroNull(total.getVCOFINS()));
            notaFiscalEntrada.setValorTotal(parseBigDecimalZeroNull(total.getVProd()));
            notaFiscalEntrada.setValorTotalNF(parseBigDecimalZeroNull(total.getVNF()));
            notaFiscalEntrada.setBaseCalculoIcms(parseBigDecimalZeroNull(total.getVBC()));
            notaFiscalEntrada.setBaseCalculoIcmsST(parseBigDecimalZeroNull(total.getVBCST()));
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter os valores da nota", e.getErrorOffset());
        }
    }

    /**
     * The CNPJ is preferred and the CPF is the fallback. An existing record found across all
     * companies is reused as it is. Otherwise a new supplier is built from the emit group, saved,
     * announced with a dialog, and then set on the note. Later product lookups depend on this
     * fornecedor.
     */
    private void setEmitente(TNFe.InfNFe.Emit emit) {
        log.info("Desmontando o Emit do JAXB a partir da nota fiscal importada...");

        String cpfCnpj = emit.getCNPJ() != null ? emit.getCNPJ() : emit.getCPF();

        ClienteFornecedor fornecedor = new ClienteFornecedorService().getClienteFornecedorTodasEmpresas(cpfCnpj);

        if (fornecedor != null) {
            notaFiscalEntrada.setFornecedor(fornecedor);
            return;
        }

        ClienteFornecedor emitente = new ClienteFornecedor();

        emitente.setAtivo(true);
        // xFant is optional, so nomeFantasia falls back to the legal name xNome.
        emitente.setNomeFantasia(emit.getXFant() != null ? emit.getXFant() : emit.getXNome());
        emitente.setRazaoSocial(emit.getXNome());
        emitente.setCpfCnpj(cpfCnpj);
        emitente.setInscricaoEstadual(emit.getIE());

        // An empty or null IE gives ISENTO. Any other text, even the word "ISENTO" itself, is
        // non-empty and gives CONTRIBUINTE.
        if (StringUtils.isNotEmpty(emitente.getInscricaoEstadual())) {
            emitente.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
        } else {
            emitente.setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
        }

        // CpfValidator decides the person type: "F" when cpfCnpj validates as a CPF, otherwise
        // "J". A CNPJ therefore gives "J".
        emitente.setTipoRegistro(CpfValidator.isCPF(cpfCnpj) ? "F" : "J");
        emitente.setTipoCadastro("F");
        // Marked for all companies, which matches the all-company lookup used above, so the next
        // import from this issuer finds this record.
        emitente.setTodasEmpresas(true);

        setEnderecoEmitente(emit.getEnderEmit(), emitente);

        new ClienteFornecedorViewModel().salvar(emitente);
        log.info("Salvo fornecedor " + emitente.getFantasiaCpfCnpj() + " com sucesso!");
        MessageHelper.openInformation("Salvo fornecedor " + emitente.getRazaoSocial() + " - " + emitente.getCpfCnpj() + " com sucesso!");

        notaFiscalEntrada.setFornecedor(emitente);
    }

    /**
     * Copies the address onto the new supplier. nro is trimmed and cMun is parsed as a Long IBGE
     * code for the municipality lookup. A null nro or a non-numeric cMun throws, and the caller's
     * generic catch reports it.
     */
    private void setEnderecoEmitente(TEnderEmi endereco, ClienteFornecedor emitente) {
        log.info("Desmontando o TEnderEmi do JAXB a partir da nota fiscal importada...");

        emitente.setEndereco(endereco.getXLgr());
        emitente.setNumero(endereco.getNro().trim());
        emitente.setBairro(endereco.getXBairro());
        emitente.setCep(endereco.getCEP());
        emitente.setComplemento(endereco.getXCpl());

        Municipio municipio = new MunicipioService().getByCodigoIBGE(Long.valueOf(endereco.getCMun()));

        emitente.setMunicipio(municipio);
        emitente.setTelefone(endereco.getFone());
    }

    /**
     * A foreign recipient, marked by idEstrangeiro, leaves cliente null and saves nothing.
     * Otherwise the lookup is limited to the logged company, unlike the issuer's lookup, and a
     * missing recipient is created, saved and announced like a new supplier.
     */
    private void setDestinatario(TNFe.InfNFe.Dest dest) {
        log.info("Desmontando o Dest do JAXB a partir da nota fiscal importada...");

        String cpfCnpj = dest.getCNPJ() != null ? dest.getCNPJ() : dest.getCPF();

        if(dest.getIdEstrangeiro() != null) {
            notaFiscalEntrada.setCliente(null);
            return;
        }

        ClienteFornecedor cliente = new ClienteFornecedorService().getClienteFornecedorEmpresaLogada(cpfCnpj);

        if (cliente != null) {
            notaFiscalEntrada.setCliente(cliente);
            return;
        }

        ClienteFornecedor destinatario = new ClienteFornecedor();

        destinatario.setAtivo(true);
        // dest has no trade name here, so nomeFantasia and razaoSocial both take xNome.
        destinatario.setNomeFantasia(dest.getXNome());
        destinatario.setRazaoSocial(dest.getXNome());
        destinatario.setCpfCnpj(cpfCnpj);
        destinatario.setInscricaoEstadual(dest.getIE());

        if (StringUtils.isNotEmpty(destinatario.getInscricaoEstadual())) {
            destinatario.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
        } else {
            destinatario.setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
        }

        // With neither CNPJ nor CPF, a fixed eleven-digit value of zeros is stored as the document
        // number and the type is forced to "F", so CpfValidator never receives null.
        if(cpfCnpj == null) {
            destinatario.setCpfCnpj("00000000000");
            destinatario.setTipoRegistro("F");
        } else {
            destinatario.setTipoRegistro(CpfValidator.isCPF(cpfCnpj) ? "F" : "J");
        }

        destinatario.setTipoCadastro("F");
        destinatario.setTodasEmpresas(true);

        setEnderecoDestinatario(dest.getEnderDest(), destinatario);

        new ClienteFornecedorViewModel().salvar(destinatario);
        log.info("Salvo fornecedor " + destinatario.getFantasiaCpfCnpj() + " com sucesso!");
        MessageHelper.openInformation("Salvo fornecedor " + destinatario.getRazaoSocial() + " - " + destinatario.getCpfCnpj() + " com sucesso!");

        notaFiscalEntrada.setCliente(destinatario);
    }

    /**
     * Mirrors setEnderecoEmitente for the recipient's TEndereco, with the same trimming of nro and
     * the same IBGE municipality lookup.
     */
    private void setEnderecoDestinatario(TEndereco endereco, ClienteFornecedor destinatario) {
        log.info("Desmontando o TEnderEmi do JAXB a partir da nota fiscal importada...");

        destinatario.setEndereco(endereco.getXLgr());
        destinatario.setNumero(endereco.getNro().trim());
        destinatario.setBairro(endereco.getXBairro());
        destinatario.setCep(endereco.getCEP());
        destinatario.setComplemento(endereco.getXCpl());

        Municipio municipio = new MunicipioService().getByCodigoIBGE(Long.valueOf(endereco.getCMun()));

        destinatario.setMunicipio(municipio);
        destinatario.setTelefone(endereco.getFone());
    }

    /**
     * Each Vol field is optional and copied only when present. qVol and the weights are parsed
     * with Integer.valueOf and new BigDecimal directly, so a malformed value throws a runtime
     * exception rather than a ParseException.
     */
    private void setVol(TNFe.InfNFe.Transp.Vol vol) {
        log.info("Desmontando o Vol do JAXB a partir da nota fiscal importada...");

        VolumeNotaFiscalEntrada volume = new VolumeNotaFiscalEntrada();

        if(vol.getEsp() != null)
            volume.setEspecieVolumes(vol.getEsp());

        if(vol.getQVol() != null)
            volume.setQuantidadeVolumes(Integer.valueOf(vol.getQVol()));

        if(vol.getPesoB() != null)
            volume.setPesoBruto(new BigDecimal(vol.getPesoB()));

        if(vol.getPesoL() != null)
            volume.setPesoLiquido(new BigDecimal(vol.getPesoL()));

        // A volume that has none of the four fields is not added. A Vol with only qVol "2", for
        // example, is still kept, with quantidadeVolumes 2 and the rest null.
        if(volume.getEspecieVolumes() == null &&
                volume.getQuantidadeVolumes() == null &&
                volume.getPesoBruto() == null &&
                volume.getPesoLiquido() == null)
            return;

        notaFiscalEntrada.adicionarVolumeNotaFiscalEntrada(volume);
    }

    /**
     * Builds one item. The item is linked to the note first, and the EAN branch later reads the
     * supplier through item.getNotaFiscalEntrada(). Quantities keep null when absent, while
     * monetary values become zero. The item is then matched to a product: first by the supplier's
     * code, then by EAN. Both matches may open dialogs and save data.
     */
    private ItemNotaFiscalEntrada getItemNotaFiscal(TNFe.InfNFe.Det det) throws ParseException {
        log.info("Desmontando o Det e Prod do JAXB a partir da nota fiscal importada...");
        TNFe.InfNFe.Det.Prod prod = det.getProd();
        List<TNFe.InfNFe.Det.Prod.Rastro> rastro = det.getProd().getRastro();
        List<TNFe.InfNFe.Det.Prod.Med> med = det.getProd().getMed();
        ItemNotaFiscalEntrada item = new ItemNotaFiscalEntrada();
        item.setNotaFiscalEntrada(notaFiscalEntrada);

        // nItem is always filled by convertXMLtoNotaFiscal before this call, so posicaoItem is
        // normally set. A non-numeric nItem throws NumberFormatException.
        if (det.getNItem() != null)
            item.setPosicaoItem(Integer.valueOf(det.getNItem()));

        item.setCodigoInterno(prod.getCProd());
        item.setDescricaoProduto(prod.getXProd());
        item.setInfAdicional(det.getInfAdProd());

        // "SEM GTIN" is matched without regard to case and clears both EANs, whatever cEANTrib
        // holds. The resulting empty comercial EAN also skips the EAN lookup at the end.
        if (prod.getCEAN() != null && prod.getCEAN().equalsIgnoreCase("SEM GTIN")) {
            item.setEanComercial("");
            item.setEanTributado("");
        } else {
            item.setEanComercial(prod.getCEAN());
            item.setEanTributado(prod.getCEANTrib());
        }

        item.setNcm(prod.getNCM());

        try {
            // Uses parseBigDecimal, so an absent qCom or qTrib leaves the quantity null instead of
            // zero.
            item.setQuantidade(parseBigDecimal(prod.getQCom()));
            item.setQuantidadeTributada(parseBigDecimal(prod.getQTrib()));
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter a quantidade do item da nota", e.getErrorOffset());
        }

        item.setUnidadeComercial(prod.getUCom());
        item.setUnidadeTributado(prod.getUTrib());

        setarDadosAnvisaDoRastroEMedParaItemNotaEntrada(rastro, med, item);

        //Busca a CFOP de entrada de acordo com o CFOP de saída informado no prod
        item.setCfop(viewModel.getCFOPEntradaByCFOPSaida(prod.getCFOP(), null));

        // All six values default to zero when absent. vDesc, vFrete and vOutro are optional per
        // item, and vUnCom, vUnTrib and vProd follow the same rule.
        try {
            item.setValorUnitario(parseBigDecimalZeroNull(prod.getVUnCom()));
            item.setValorUnitarioTributado(parseBigDecimalZeroNull(prod.getVUnTrib()));
            item.setValorTotal(parseBigDecimalZeroNull(prod.getVProd()));
            item.setValorDesconto(parseBigDecimalZeroNull(prod.getVDesc()));
            item.setValorFrete(parseBigDecimalZeroNull(prod.getVFrete()));
            item.setValorOutrasDespesas(parseBigDecimalZeroNull(prod.getVOutro()));
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter os valores do item da nota", e.getErrorOffset());
        }

        // Each tax group is applied only when present. Only the PIS group is read, and its values
        // go into the shared PIS/COFINS fields of the item.
        TNFe.InfNFe.Det.Imposto imposto = det.getImposto();

        if (imposto.getICMS() != null) {
            setIcmsItem(imposto.getICMS(), item);
        }

        if (imposto.getIPI() != null) {
            setIpiItem(imposto.getIPI(), item);
        }

        if (imposto.getPIS() != null) {
            setPisCofinsItem(imposto.getPIS(), item);
        }

        // Uses the fornecedor set by setEmitente together with the supplier's own product code
        // cProd. When a link exists but the user declines reactivation, the else-if below means
        // the EAN lookup is not tried, and the item keeps a null produto.
        ProdutoFornecedor produtoFornecedor = new ProdutoFornecedorService().getProdutoCodigoInternoFornecedor(notaFiscalEntrada.getFornecedor(), item.getCodigoInterno());

        if (produtoFornecedor != null) {
            if (!produtoFornecedor.getProduto().isAtivo()) {
                // Any answer other than Yes (YES_ID) removes the supplier link, and the item then has no
                // product. A Yes answer reloads the product, reactivates it and links it. The
                // same Yes answer also reactivates the product in the EAN branch below.
                if (MessageHelper.openQuestionWarnYesNo(String.format("O produto %s está desativado.%nDeseja reativar o produto?", produtoFornecedor.getProduto().getDescricao())) != IDialogConstants.YES_ID) {
                    new ProdutoFornecedorService().excluir(produtoFornecedor);
                } else {
                    Produto p = produtoFornecedor.getProduto();
                    // Reloads the product from the database before the active flag is changed, so
                    // the saved state starts from the stored values rather than from whatever the
                    // loaded object held.
                    EntityManagerHelper.refresh(p);
                    p.setAtivo(true);
                    new ProdutoService().saveOrUpdate(p);
                    item.setProduto(produtoFornecedor.getProduto());
                    viewModel.addProdutoItem(produtoFornecedor.getProduto());
                }
            } else {
                item.setProduto(produtoFornecedor.getProduto());
                viewModel.addProdutoItem(produtoFornecedor.getProduto());
            }
        } else if (item.getEanComercial() != null && !item.getEanComercial().isEmpty()) {
            ProdutoService produtoService = new ProdutoService();
            Produto produto = produtoService.findByEan(item.getEanComercial(), null);

            // A product found by EAN is linked when it is active, or when it is inactive and the
            // answer is Yes (YES_ID). In both cases a supplier code link is created and the
            // product is saved as active.
            if (produto != null && (produto.isAtivo() || (!produto.isAtivo() && MessageHelper.openQuestionWarnYesNo(String.format("O produto %s está desativado.%nDeseja reativar o produto?", produto.getDescricao())) == IDialogConstants.YES_ID))) {
                // Creating the supplier link means a later import of the same cProd from the same
                // supplier matches on the first lookup, without going through the EAN.
                produto.criarProdutoFornecedor(item.getNotaFiscalEntrada().getFornecedor(), item.getCodigoInterno());
                produto.setAtivo(true);
                produtoService.saveOrUpdate(produto);
                item.setProduto(produto);
                viewModel.addProdutoItem(produto);
            }
        }

        return item;
    }

    /**
     * Copies batch (rastro) and medicine (med) data onto the item. Each entry overwrites the same
     * item fields, so with several entries the item keeps the last non-null value of each field.
     * Empty lists leave the item untouched.
     */
    private void setarDadosAnvisaDoRastroEMedParaItemNotaEntrada(List<TNFe.InfNFe.Det.Prod.Rastro> rastro, List<TNFe.InfNFe.Det.Prod.Med> med, ItemNotaFiscalEntrada itemNotaFiscalEntrada) throws ParseException {
        for(TNFe.InfNFe.Det.Prod.Rastro infRastro : rastro) {
            if(infRastro.getNLote() != null)
                itemNotaFiscalEntrada.setNumeroLote(infRastro.getNLote());

            if(infRastro.getQLote() != null)
                itemNotaFiscalEntrada.setQuantidadeLote(infRastro.getQLote());

            if(infRastro.getCAgreg() != null)
                itemNotaFiscalEntrada.setCodigoAgregacao(infRastro.getCAgreg());

            if(infRastro.getDFab() != null) {
                // Dashes become slashes so the Date(String) constructor reads the yyyy-MM-dd value
                // as year/month/day in local time. A malformed value throws
                // IllegalArgumentException, not ParseException.
                Date dataFabricacao = new Date(infRastro.getDFab().replaceAll("-", "/"));
                itemNotaFiscalEntrada.setDataFabricacaoProdutoMedicamento(dataFabricacao);
            }

            if(infRastro.getDVal() != null) {
                Date dataValidade = new Date(infRastro.getDVal().replaceAll("-", "/"));
                itemNotaFiscalEntrada.setDataValidadeProdutoMedicamento(dataValidade);
            }
        }

        for(TNFe.InfNFe.Det.Prod.Med infMed : med) {
            if(infMed.getcProdANVISA() != null)
                itemNotaFiscalEntrada.setCodigoProdutoAnvisa(infMed.getcProdANVISA());

            if(infMed.getvPMC() != null)
                itemNotaFiscalEntrada.setPrecoMaximoConsumidor(new BigDecimal(infMed.getvPMC()));

            if(infMed.getxMotivoIsencao() != null)
                itemNotaFiscalEntrada.setMotivoInsencaoAnvisa(infMed.getxMotivoIsencao());
        }
    }

    /**
     * Only the first non-null group in this fixed order is applied, because a det carries a single
     * ICMS group. When no listed group is present, every ICMS field of the item stays unset. Any
     * parse failure is rethrown with one ICMS-specific message.
     */
    private void setIcmsItem(TNFe.InfNFe.Det.Imposto.ICMS icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS do JAXB a partir da nota fiscal importada...");

        try {
        if (icms.getICMS00() != null) {
            setIcms00(icms.getICMS00(), item);
        } else if (icms.getICMS10() != null) {
            setIcms10(icms.getICMS10(), item);
        } else if (icms.getICMS20() != null) {
            setIcms20(icms.getICMS20(), item);
        } else if (icms.getICMS30() != null) {
            setIcms30(icms.getICMS30(), item);
        } else if (icms.getICMS40() != null) {
            setIcms40(icms.getICMS40(), item);
        } else if (icms.getICMS51() != null) {
            setIcms51(icms.getICMS51(), item);
        } else if (icms.getICMS60() != null) {
            setIcms60(icms.getICMS60(), item);
        } else if (icms.getICMS70() != null) {
            setIcms70(icms.getICMS70(), item);
        } else if (icms.getICMS90() != null) {
            setIcms90(icms.getICMS90(), item);
        } else if (icms.getICMSSN101() != null) {
            setIcmssn101(icms.getICMSSN101(), item);
        } else if (icms.getICMSSN102() != null) {
            setIcmssn102(icms.getICMSSN102(), item);
        } else if (icms.getICMSSN201() != null) {
            setIcmssn201(icms.getICMSSN201(), item);
        } else if (icms.getICMSSN202() != null) {
            setIcmssn202(icms.getICMSSN202(), item);
            } else if (icms.getICMSSN500() != null) {
                setIcmssn500(icms.getICMSSN500(), item);
            } else if (icms.getICMSSN900() != null) {
                setIcmssn900(icms.getICMSSN900(), item);
            } else if (icms.getICMSPart() != null) {
                setIcmsPart(icms.getICMSPart(), item);
            } else if (icms.getICMSST() != null) {
                setIcmsst(icms.getICMSST(), item);
            }
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter os valores do ICMS do item da nota", e.getErrorOffset());
        }
    }

    /**
     * Normal ICMS: origin, CST looked up in the "ICMS" table, rate, FCP, tax and base. Fields of
     * the group that are absent become zero. ST fields are not touched and stay null.
     */
    private void setIcms00(TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS00 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setValorFCP(parseBigDecimalZeroNull(icms.getVFCP()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
    }

    /**
     * Same as ICMS00, plus the ST rate, the ST value, the ST base and the ST part of FCP.
     */
    private void setIcms10(TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS10 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    private void setIcms20(TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS20 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCP(parseBigDecimalZeroNull(icms.getVFCP()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
    }

    /**
     * Reads only the ST side. The own-ICMS rate, value and base stay null on the item.
     */
    private void setIcms30(TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS30 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    /**
     * Carries no values, so only origin and CST are set.
     */
    private void setIcms40(TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o ICMS40 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
    }

    private void setIcms51(TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS51 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCP(parseBigDecimalZeroNull(icms.getVFCP()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
    }

    /**
     * Like ICMS40, only origin and CST are read. The amounts of this group are not mapped.
     */
    private void setIcms60(TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o ICMS60 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
    }

    private void setIcms70(TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS70 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCP(parseBigDecimalZeroNull(icms.getVFCP()));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    private void setIcms90(TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMS90 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorFCP(parseBigDecimalZeroNull(icms.getVFCP()));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    /**
     * Simples Nacional groups store their CSOSN through the same CST lookup with the "ICMS" table,
     * so CST and CSOSN codes share the cstIcms field.
     */
    private void setIcmssn101(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icms, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o ICMSSN101 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
    }

    private void setIcmssn102(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icms, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o ICMSSN102 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
    }

    /**
     * Keeps the ST amounts but sets no own ICMS rate or value.
     */
    private void setIcmssn201(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMSSN201 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    private void setIcmssn202(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMSSN202 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    private void setIcmssn500(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icms, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o ICMSSN500 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
    }

    private void setIcmssn900(TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMSSN900 do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCSOSN(), "ICMS"));
        item.setValorFCPST(parseBigDecimalZeroNull(icms.getVFCPST()));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    /**
     * Maps both own and ST amounts. FCP values are not read for this group.
     */
    private void setIcmsPart(TNFe.InfNFe.Det.Imposto.ICMS.ICMSPart icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMSPart do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setAliquotaIcms(parseBigDecimalZeroNull(icms.getPICMS()));
        item.setAliquotaIcmsSt(parseBigDecimalZeroNull(icms.getPICMSST()));
        item.setValorIcms(parseBigDecimalZeroNull(icms.getVICMS()));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSST()));
        item.setValorBCIcms(parseBigDecimalZeroNull(icms.getVBC()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCST()));
    }

    /**
     * The destination ST values vICMSSTDest and vBCSTDest go into the same ST fields that other
     * groups fill from vICMSST and vBCST.
     */
    private void setIcmsst(TNFe.InfNFe.Det.Imposto.ICMS.ICMSST icms, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o ICMSST do JAXB a partir da nota fiscal importada...");
        item.setOrigemMercadoria(icms.getOrig());
        item.setCstIcms(new CSTService().findByCodigo(icms.getCST(), "ICMS"));
        item.setValorIcmsSt(parseBigDecimalZeroNull(icms.getVICMSSTDest()));
        item.setValorBCIcmsSt(parseBigDecimalZeroNull(icms.getVBCSTDest()));
    }

    /**
     * IPITrib uses parseBigDecimal, so an absent rate, value or base stays null rather than zero.
     * There is no try block, so a ParseException here reaches the caller with its original
     * message. IPINT sets only the CST.
     */
    private void setIpiItem(TNFe.InfNFe.Det.Imposto.IPI ipi, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o IPI do JAXB a partir da nota fiscal importada...");

        if (ipi.getIPITrib() != null) {
            item.setCstIpi(new CSTService().findByCodigo(ipi.getIPITrib().getCST(), "IPI"));
            item.setAliquotaIpi(parseBigDecimal(ipi.getIPITrib().getPIPI()));
            item.setValorIpi(parseBigDecimal(ipi.getIPITrib().getVIPI()));
            item.setValorBCIpi(parseBigDecimal(ipi.getIPITrib().getVBC()));
        } else if (ipi.getIPINT() != null) {
            item.setCstIpi(new CSTService().findByCodigo(ipi.getIPINT().getCST(), "IPI"));
        }
    }

    /**
     * The first present PIS variant wins, in this order: aliquot, quantity, non-taxed, other. With
     * none present, the PIS/COFINS fields stay null.
     */
    private void setPisCofinsItem(TNFe.InfNFe.Det.Imposto.PIS pis, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o PIS do JAXB a partir da nota fiscal importada...");

        try {
            if (pis.getPISAliq() != null) {
                setPisAliq(pis.getPISAliq(), item);
            } else if (pis.getPISQtde() != null) {
                setPisQtde(pis.getPISQtde(), item);
            } else if (pis.getPISNT() != null) {
                setPisnt(pis.getPISNT(), item);
            } else if (pis.getPISOutr() != null) {
                setPisOutr(pis.getPISOutr(), item);
            }
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter os valores do PIS/COFINS do item da nota", e.getErrorOffset());
        }
    }

    private void setPisAliq(TNFe.InfNFe.Det.Imposto.PIS.PISAliq pis, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o PISAliq do JAXB a partir da nota fiscal importada...");
        item.setCstPisCofins(new CSTService().findByCodigo(pis.getCST(), "PIS"));
        item.setAliquotaPisCofins(parseBigDecimalZeroNull(pis.getPPIS()));
        item.setValorPisCofins(parseBigDecimalZeroNull(pis.getVPIS()));
        item.setValorBCPisCofins(parseBigDecimalZeroNull(pis.getVBC()));
    }

    /**
     * The per-unit amount vAliqProd is stored in the same rate field as a percentage would be. No
     * base is set.
     */
    private void setPisQtde(TNFe.InfNFe.Det.Imposto.PIS.PISQtde pis, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o PISQtde do JAXB a partir da nota fiscal importada...");
        item.setCstPisCofins(new CSTService().findByCodigo(pis.getCST(), "PIS"));
        item.setAliquotaPisCofins(parseBigDecimalZeroNull(pis.getVAliqProd()));
        item.setValorPisCofins(parseBigDecimalZeroNull(pis.getVPIS()));
    }

    private void setPisnt(TNFe.InfNFe.Det.Imposto.PIS.PISNT pis, ItemNotaFiscalEntrada item) {
        log.info("Desmontando o PISNT do JAXB a partir da nota fiscal importada...");
        item.setCstPisCofins(new CSTService().findByCodigo(pis.getCST(), "PIS"));
    }

    private void setPisOutr(TNFe.InfNFe.Det.Imposto.PIS.PISOutr pis, ItemNotaFiscalEntrada item) throws ParseException {
        log.info("Desmontando o PISOutr do JAXB a partir da nota fiscal importada...");
        item.setCstPisCofins(new CSTService().findByCodigo(pis.getCST(), "PIS"));
        item.setAliquotaPisCofins(parseBigDecimalZeroNull(pis.getPPIS()));
        item.setValorPisCofins(parseBigDecimalZeroNull(pis.getVPIS()));
        item.setValorBCPisCofins(parseBigDecimalZeroNull(pis.getVBC()));
    }

    /**
     * Each duplicate is created unpaid and linked to the note. An absent dVenc falls back to the
     * date that DateHelper.getTrintaDias derives from dataEmissao, which setDadosBasicosNota set
     * earlier. An absent vDup becomes zero.
     */
    private DuplicataNotaEntrada getDuplicatas(TNFe.InfNFe.Cobr.Dup duplicata) throws ParseException {
        log.info("Desmontando o Dup do JAXB a partir da nota fiscal importada...");
        DuplicataNotaEntrada duplicataNota = new DuplicataNotaEntrada();
        duplicataNota.setNotaFiscalEntrada(notaFiscalEntrada);
        duplicataNota.setPago(false);
        duplicataNota.setNumeroDuplicata(duplicata.getNDup());

        try {
            if(duplicata.getDVenc() != null)
                duplicataNota.setDataVencimento(FormatterHelper.parseDataMask(duplicata.getDVenc(), "yyyy-MM-dd"));
            else
                duplicataNota.setDataVencimento(DateHelper.getTrintaDias(notaFiscalEntrada.getDataEmissao()));
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter a data de vencimento da duplicata", e.getErrorOffset());
        }

        try {
            duplicataNota.setValor(parseBigDecimalZeroNull(duplicata.getVDup()));
        } catch (ParseException e) {
            throw new ParseException("Não foi possível obter o valor da duplicata", e.getErrorOffset());
        }

        return duplicataNota;
    }

    /**
     * The null-keeping variant: parseBigDecimal(null) returns null, while any other text is handed
     * to FormatterHelper.parseBigDecimalUS.
     */
    protected BigDecimal parseBigDecimal(CharSequence text) throws ParseException {
        return parseBigDecimal(text, false);
    }

    /**
     * The zero-default variant: parseBigDecimalZeroNull(null) returns BigDecimal.ZERO, so optional
     * monetary fields are never null on the entity.
     */
    protected BigDecimal parseBigDecimalZeroNull(CharSequence text) throws ParseException {
        return parseBigDecimal(text, true);
    }

    /**
     * Only a null input triggers the default. Empty or malformed text is passed on to
     * parseBigDecimalUS, and whatever that method throws or returns reaches the caller.
     */
    protected BigDecimal parseBigDecimal(CharSequence text, boolean zeroIfNull) throws ParseException {
        if (text == null)
            return zeroIfNull ? BigDecimal.ZERO : null;

        return FormatterHelper.parseBigDecimalUS(text);
    }
}
