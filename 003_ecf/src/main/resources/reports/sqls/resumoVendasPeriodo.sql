select case when m.auxiliarvenda_id is not null then 'Auxiliar de venda' when m.notaconsumidor_id is not null then 'NFC-e'
  when m.cupomfiscal_id is not null then 'CF-e SAT' when m.ordemservico_id is not null then 'Ordem de serviço'
  when m.auxiliarservico_id is not null then 'Auxiliar de serviço' when m.nfs_id is not null then 'NFS-e'
  when m.devolucaotrocaproduto_id is not null then 'Troca/devolução' else 'Outras vendas' end as origem,
 m.formapagamento as forma, count(*) as quantidade, sum(m.valor) as valor
from movimentacaocaixa m
join caixa c on c.id = m.caixa_id
where m.status = 'V' and c.empresa_id = $P{EMPRESA}
 and m.datamovimentacao between $P!{DATA_INICIAL} and $P!{DATA_FINAL}
group by 1, 2
order by 1, 2
