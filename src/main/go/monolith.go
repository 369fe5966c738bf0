package pelnevel

// RadixMonolith holds a node's settings; its methods run the node.
type RadixMonolith struct {
	StorageDirectory         string
	CacheDirectory           string
	StorageConnString        string
	HomeServer               string
	IDServer                 string
	TestNet                  bool
	MinOffSrvProtocol        string
	CacheStoreEndpoint       string
	OffSrvLimit              int
	KvNodeCount              int
	ForbitIDServer           bool
	ForbitCacheStoreEndpoint bool

	port int
}

func (m *RadixMonolith) BaseURL() string                            { return "" }
func (m *RadixMonolith) Connections() string                        { return "[]" }
func (m *RadixMonolith) HostAddrs() string                          { return "[]" }
func (m *RadixMonolith) ListenPort() int                            { return m.port }
func (m *RadixMonolith) OverrideConnString(peerPubKey, addr string) {}
func (m *RadixMonolith) PeerCount() int                             { return 0 }
func (m *RadixMonolith) Running() bool                              { return false }
func (m *RadixMonolith) SetInterfacesString(a string)               {}
func (m *RadixMonolith) SetListenPort(a int)                        { m.port = a }
func (m *RadixMonolith) SetMulticastEnabled(a bool)                 {}
func (m *RadixMonolith) SetStaticPeer(a string)                     {}
func (m *RadixMonolith) Start()                                     {}
func (m *RadixMonolith) Stop()                                      {}
