/*
 * Builds the C-block records of a fiscal SPED file from five document lists and a map of
 * operation-nature descriptions to ids, all given to the constructor. adicionarRegistro walks each
 * non-null list in a fixed order, appending records through addRegistro from Bloco, so output
 * order follows that walk: NotaFiscal notes, consumer notes, entry notes, generic fiscal documents
 * in two passes (note species first, then water, energy and gas), and SAT coupons last. Each
 * accepted document gets a header record and then its child records. After that, one of the
 * agrupar methods groups the document's items by GroupingKeyFiscal and writes one summary record
 * per group. The nature map is only read, to find ids for C170 item records.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.helpers.grouping.GroupingHelper;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemCupomFiscal;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscal;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscalEntrada;
import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.GroupingKeyFiscal;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC100;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC101;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC110;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC113;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC140;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC141;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC170;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC190;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC500;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC590;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC800;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC850;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.EspecieDocumentoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.FormaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ParcelaPagamentoDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class BlocoC extends Bloco {

    private List<NotaFiscal> notas;
    private List<NotaFiscalConsumidor> notasConsumidor;
    private List<NotaFiscalEntrada> notasEntrada;
    private List<CupomFiscal> sat;
    private List<DocumentoFiscal> documentosFiscais;
    /**
     * Read with the raw descricaoNatureza or the upper-cased Natureza description for notes, the
     * upper-cased Natureza description for entry notes, and the upper-cased CFOP description for
     * document items; a missing key passes null into RegistroC170.
     */
    private Map<String, Long> naturezaOperacaoId;

    /**
     * Stores the given references as they are; a null list makes adicionarRegistro skip that whole
     * section.
     */
    public BlocoC(List<NotaFiscal> notas, List<NotaFiscalConsumidor> notaConsumidor, List<NotaFiscalEntrada> notaEntrada, Map<String, Long> naturezaOperacaoId, List<CupomFiscal> sats, List<DocumentoFiscal> documentosFiscais) {
        this.notas = notas;
        this.notasConsumidor = notaConsumidor;
        this.notasEntrada = notaEntrada;
        this.naturezaOperacaoId = naturezaOperacaoId;
        this.sat = sats;
        this.documentosFiscais = documentosFiscais;
    }

    @Override
    public void adicionarRegistro() throws IOException {

        if (notas != null) {
            /**
             * Loop gera RegistroC100 e RegistroC170
             */
            for (NotaFiscal nota : notas) {

                // Return codes 100, 101, 110 and 102 all get a C100 header, but every child record
                // below (C101, C110, C113, C170, C190) also requires "100", so a note with code
                // "101" yields only its C100 line.
                if (nota.getCodigoRetorno() != null && !nota.getCodigoRetorno().isEmpty() && (nota.getCodigoRetorno().equals("100") || nota.getCodigoRetorno().equals("101") || nota.getCodigoRetorno().equals("110") || nota.getCodigoRetorno().equals("102"))) {
                    // isModelo65 returns false here because the argument is a NotaFiscal.
                    RegistroC100 registro100 = new RegistroC100(nota, isModelo65(nota));
                    addRegistro(registro100);

                    if (nota.isNotaComIcmsPartilha() && nota.getCodigoRetorno().equals("100")) {
                        addRegistro(new RegistroC101(nota));
                    }

                    if (nota.getDadosAdicionais() != null && nota.getDadosAdicionais().length() > 0 && nota.getCodigoRetorno().equals("100")) {
                        // The C110 sequence is the note's 1-based position in notas found by
                        // indexOf, e.g. the third note gets 3; notes that are equal by equals all
                        // get the position of the first match.
                        addRegistro(new RegistroC110(nota, new Long(notas.indexOf(nota) + 1)));
                    }

                    if (nota.getChavesAcessoReferenciadas() != null && !nota.getChavesAcessoReferenciadas().isEmpty() && nota.getCodigoRetorno().equals("100")) {
                        for (ChaveAcessoReferenciada chave : nota.getChavesAcessoReferenciadas()) {
                            // One C113 per referenced access key, each carrying the note's
                            // emission date and recipient.
                            addRegistro(new RegistroC113(nota, nota.getDataEmissao(), nota.getDestinatario(), chave));
                        }
                    }

                    if (RegistroC170.geraC170(nota)) {
                        for (ItemNotaFiscal item : nota.getItensNotaFiscal()) {
                            // Items without an id are skipped; the nature key is descricaoNatureza
                            // as given when present, otherwise the Natureza description
                            // upper-cased.
                            if (item.getId() != null && nota.getCodigoRetorno().equals("100")) {
                                addRegistro(new RegistroC170(item, item.getPosicaoItem(), item.getUnidadeMedida(), naturezaOperacaoId.get(nota.getDescricaoNatureza() != null ? nota.getDescricaoNatureza() : nota.getNatureza().getDescricao().toUpperCase())));
                            }
                        }
                    }

                    if (nota.getCodigoRetorno().equals("100")) {
                        // Summary C190 records follow the note's child records, one per
                        // CST/CFOP/rate group.
                        agruparCstCfopAliquotaIcms(nota);
                    }

                }
            }

        }

      /**
       * Loop gera RegistroC100
       */
        if (notasConsumidor != null) {

            for (NotaFiscalConsumidor nfc : notasConsumidor) {

                if (nfc.getCodigoRetorno() != null && !nfc.getCodigoRetorno().isEmpty() && (nfc.getCodigoRetorno().equals("100") || nfc.getCodigoRetorno().equals("101") || nfc.getCodigoRetorno().equals("110") || nfc.getCodigoRetorno().equals("102"))) {

                    // isModelo65 returns true for a consumer note; these notes get no C170 item
                    // records, only the header and grouped C190s.
                    addRegistro(new RegistroC100(nfc, isModelo65(nfc)));
                    if (nfc.getCodigoRetorno().equals("100")) {
                        agruparCstCfopAliquotaIcmsNFC(nfc);
                    }

                }
            }

        }

      /**
       * Loop gera RegistroC100 e RegistroC170
       */
        if (notasEntrada != null) {

            for (NotaFiscalEntrada notaEntrada : notasEntrada) {

                // An entry note is skipped whole when its item list is null or its first item has
                // no product, even if later items do.
                if (notaEntrada.getItensNotaFiscalEntrada() == null || (!notaEntrada.getItensNotaFiscalEntrada().isEmpty() && notaEntrada.getItensNotaFiscalEntrada().get(0).getProduto() == null)) {
                    continue;
                }
                // Entry notes have no return-code filter, and isNotaEntrada is true here; a note
                // with an empty item list still gets a header and the grouping call.
                addRegistro(new RegistroC100(notaEntrada, isNotaEntrada(notaEntrada)));

                // A null item list is skipped by the check above.
                for (ItemNotaFiscalEntrada item : notaEntrada.getItensNotaFiscalEntrada()) {
                    if (item.getProduto() == null) {
                        continue;
                    }
                    // Unit is the product's unidadeComercial upper-cased, else the sigla of its
                    // unidadeMedidaComercial upper-cased; the nature key is the upper-cased
                    // Natureza description, or "" when the note has none.
                    addRegistro(new RegistroC170(item, item.getPosicaoItem(), item.getProduto().getUnidadeComercial() != null ? item.getProduto().getUnidadeComercial().toUpperCase() : item.getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase(), naturezaOperacaoId.get(notaEntrada.getNatureza() != null ? notaEntrada.getNatureza().getDescricao().toUpperCase() : "")));
                }

                // Grouping receives the whole item list, including items the loop above skipped
                // for lacking a product.
                agruparCstCfopAliquotaIcmsNotaEntrada(notaEntrada);

            }

        }

      /**
       * Loop gera RegistrC100,RegistroC170,RegistroC140,RegistroC141
       */
        if (documentosFiscais != null) {
            for (DocumentoFiscal doc : documentosFiscais) {
                // Only plain, avulsa and producer notes are handled here; water, energy and gas
                // documents go to the second pass below.
                if (doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCAL) || doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAVULSA) || doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALPRODUTOR)) {
                    addRegistro(new RegistroC100(doc));

                    // Installment records apply only to plain NOTAFISCAL; each C140 for a term
                    // payment is followed directly by its C141 parcels.
                    if (doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCAL)) {
                        for (FormaPagamentoDocumentoFiscal forma : doc.getPagamentos()) {
                            if (forma.isPrazo()) {
                                addRegistro(new RegistroC140(forma));

                                for (ParcelaPagamentoDocumentoFiscal parcela : forma.getParcelas()) {
                                    addRegistro(new RegistroC141(parcela));
                                }
                            }
                        }
                    }

                    for (ItemDocumentoFiscal item : doc.getItensDocumento()) {
                        if (item != null) {
                            // A set unit gives its sigla without upper-casing; otherwise getMedida
                            // derives the unit and may set it on the item. Nature comes from the
                            // upper-cased CFOP description.
                            addRegistro(new RegistroC170(item, item.getUnidadeMedida() != null ? item.getUnidadeMedida().getSigla() : getMedida(item), naturezaOperacaoId.get(item.getCfop().getDescricao().toUpperCase())));
                        }
                    }

                    agruparCstCfopAliquotaIcmsDocumentoFiscal(doc);
                }
            }
        }

      /**
       * Loop gera RegistrC500
       */
        if (documentosFiscais != null) {
            // A separate pass over the same list, so every C100 group of the pass above precedes
            // any C500 record.
            for (DocumentoFiscal doc : documentosFiscais) {
                if (doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALAGUA) || doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALENERGIAELETRICA) || doc.getEspecie().equals(EspecieDocumentoEnum.NOTAFISCALGAS)) {
                    addRegistro(new RegistroC500(doc));
                    agruparCstCfopAliquotaIcmsDocumentoC500(doc);
                }
            }
        }

        /**
         * RegistroC800 - Cupom SAT
         */
        if (sat != null) {
            for (CupomFiscal sat : sat) {
                // A coupon needs return code "06000" or "07000" and a non-null id to get a C800;
                // only "06000" also gets C850 summaries. The loop variable hides the field of the
                // same name.
                if (sat.getCodigoRetornoSat() != null && (sat.getCodigoRetornoSat().equals("06000") || sat.getCodigoRetornoSat().equals("07000")) && sat.getId() != null) {
                    addRegistro(new RegistroC800(sat));
                    if (sat.getCodigoRetornoSat().equals("06000")) {
                        agruparCstCfopAliquotaIcmsSAT(sat);
                    }
                }
            }

        }

    }


    /**
     * Picks the unit in order: product unidadeComercial upper-cased, then product
     * unidadeMedidaComercial sigla upper-cased, then the item's own unit sigla, else "". Both
     * product branches also overwrite the item's unidadeMedida with the product's
     * unidadeMedidaComercial, which may be null in the first branch.
     */
    public String getMedida(ItemDocumentoFiscal item) {

        if (item.getProduto().getUnidadeComercial() != null) {

            item.setUnidadeMedida(item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto().getUnidadeMedidaComercial() : null);
            return item.getProduto().getUnidadeComercial().toUpperCase();

        } else if (item.getProduto().getUnidadeMedidaComercial() != null) {

            item.setUnidadeMedida(item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto().getUnidadeMedidaComercial() : null);
            return item.getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase();

        } else if (item.getUnidadeMedida() != null) {

            return item.getUnidadeMedida().getSigla().toUpperCase();
        }
        return "";
    }

    public boolean isModelo65(Object tipoNota) {
        // True for anything that is not a NotaFiscal, including null.
        return !(tipoNota instanceof NotaFiscal);
    }

    public boolean isNotaEntrada(Object tipoNota) {
        // False for null and for any other note type.
        return tipoNota instanceof NotaFiscalEntrada;
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS da nota
     * fiscal do modelo 55
     * @param nota
     */
    private void agruparCstCfopAliquotaIcms(NotaFiscal nota) {
        // Each group in the multimap's key set yields one C190 built from the totals of its items.
        final Multimap<GroupingKeyFiscal, ItemNotaFiscal> grouped = GroupingHelper.agruparItensNotaSPED(nota.getItensNotaFiscal());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            // A Multimap key set holds only keys with at least one value, so get(0) below always
            // finds an item.
            List<ItemNotaFiscal> debs = Lists.newArrayList(grouped.get(chave));
            ItemNotaFiscal itemNotaFiscal = debs.get(0);

            // CST, CFOP and ICMS rate come from the group's first item alone.
            addRegistro(new RegistroC190(GroupItemNotaFiscal.totalizarItens(debs), itemNotaFiscal.getCstIcms(), itemNotaFiscal.getCfop(), itemNotaFiscal.getAliquotaIcms()));

        }
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS nota fiscal
     * consumidor modelo 65
     * @param nfc
     */
    private void agruparCstCfopAliquotaIcmsNFC(NotaFiscalConsumidor nfc) {
        final Multimap<GroupingKeyFiscal, ItemNotaFiscalConsumidor> grouped = GroupingHelper.agruparItensNotaSPEDNFC(nfc.getItensNotaFiscalConsumidor());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            List<ItemNotaFiscalConsumidor> debsNFC = Lists.newArrayList(grouped.get(chave));
            ItemNotaFiscalConsumidor itemNotaFiscalConsumidor = debsNFC.get(0);

            // Same as the model-55 grouping, except that the model-65 flag (always true here) is
            // passed to the C190.
            addRegistro(new RegistroC190(GroupItemNotaFiscalConsumidor.totalizarItens(debsNFC), itemNotaFiscalConsumidor.getCstIcms(), itemNotaFiscalConsumidor.getCfop(), itemNotaFiscalConsumidor.getAliquotaIcms(), isModelo65(nfc)));

        }
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS do cupom
     * fiscal SAT
     * @param sat
     */
    private void agruparCstCfopAliquotaIcmsSAT(CupomFiscal sat) {
        final Multimap<GroupingKeyFiscal, ItemCupomFiscal> grouped = GroupingHelper.agruparItensNotaSPEDSAT(sat.getItensCupomFiscal());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            List<ItemCupomFiscal> debsNFC = Lists.newArrayList(grouped.get(chave));
            ItemCupomFiscal itemSat = debsNFC.get(0);

            // Coupon groups produce C850 records instead of C190, with CST, CFOP and rate from the
            // first item.
            addRegistro(new RegistroC850(GroupItemCupomFiscal.totalizarItens(debsNFC), itemSat.getCstIcms(), itemSat.getCfop(), itemSat.getAliquotaIcms()));

        }
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS por
     * documento fiscal (nota fiscal, avulsa ou de produtor)
     * @param doc
     */
    private void agruparCstCfopAliquotaIcmsDocumentoFiscal(DocumentoFiscal doc) {
        final Multimap<GroupingKeyFiscal, ItemDocumentoFiscal> grouped = GroupingHelper.agruparItensNotaSPEDDocumento(doc.getItensDocumento());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            List<ItemDocumentoFiscal> debs = Lists.newArrayList(grouped.get(chave));
            ItemDocumentoFiscal itemDocumento = debs.get(0);

            // The C190 gets the group totals and the first item, from which it takes the remaining
            // fields.
            addRegistro(new RegistroC190(GroupItemDocumentoFiscal.totalizarItens(debs), itemDocumento));

        }
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS por
     * documento fiscal de água, energia elétrica ou gás
     * @param doc
     */
    private void agruparCstCfopAliquotaIcmsDocumentoC500(DocumentoFiscal doc) {
        final Multimap<GroupingKeyFiscal, ItemDocumentoFiscal> grouped = GroupingHelper.agruparItensNotaSPEDDocumento(doc.getItensDocumento());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            List<ItemDocumentoFiscal> debs = Lists.newArrayList(grouped.get(chave));
            ItemDocumentoFiscal itemDocumento = debs.get(0);

            // Utility documents get C590 summaries built the same way as the C190 grouping above.
            addRegistro(new RegistroC590(GroupItemDocumentoFiscal.totalizarItens(debs), itemDocumento));

        }
    }

    /**
     * Método responsável por agrupar CFOP, CST ICMS e Alíquota ICMS por nota fiscal de entrada
     * @param nota
     */
    private void agruparCstCfopAliquotaIcmsNotaEntrada(NotaFiscalEntrada nota) {
        final Multimap<GroupingKeyFiscal, ItemNotaFiscalEntrada> grouped = GroupingHelper.agruparItensNotaSPEDNotaEntrada(nota.getItensNotaFiscalEntrada());

        for (GroupingKeyFiscal chave : grouped.keySet()) {

            List<ItemNotaFiscalEntrada> debs = Lists.newArrayList(grouped.get(chave));
            ItemNotaFiscalEntrada itemDocumento = debs.get(0);

            // Entry-note groups get a C190 from the totals and the first item of each group.
            addRegistro(new RegistroC190(GroupItemNotaFiscalEntrada.totalizarItens(debs), itemDocumento));

        }
    }
}
